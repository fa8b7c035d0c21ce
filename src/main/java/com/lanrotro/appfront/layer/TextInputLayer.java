/*
 * Display item that edits text in place by laying an EditText over the item's bounds inside a
 * transparent full-screen dialog. The first invalidate shows the dialog, and edits go to the
 * delegate through the filter. Touches around the editor, editor actions and DismissRunnable all
 * call setVisibility, which records whether the edit was submitted and accepted and then dismisses
 * the dialog. The dismiss listener then calls onDismissed, which clears the host's input bounds
 * and reports the result. Coordinates arrive in host units and are multiplied by the host scale to
 * get pixels.
 */
package com.lanrotro.appfront.layer;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import appfront.layer.TextAlignmentMode;
import appfront.math.Color;
import appfront.math.Point;
import appfront.math.Rect;
import appfront.ui.KeyboardType;
import appfront.ui.ReturnKeyType;

import com.lanrotro.appfront.graphics.FontFace;
import com.lanrotro.appfront.layer.displaylist.DisplayItem3;
import com.lanrotro.appfront.layer.displaylist.DisplayItemListener;
import com.lanrotro.appfront.layer.displaylist.DisplayListLayer;

public class TextInputLayer implements DisplayItem3 {
    /**
     * Screen layer supplying context, scale and origin. It also receives the reported input
     * bounds.
     */
    ScreenLayer host;
    EditText editText;
    Dialog dialog;
    /**
     * Receives focus, edit and final-result callbacks. It is cleared in onDismissed so the result
     * is reported at most once per showing.
     */
    private DisplayItemListener listener;
    /**
     * Outcome flags written by setVisibility just before dismissing and read in onDismissed.
     */
    private boolean accepted;
    private boolean submitted;
    /**
     * True from the first invalidate until onDismissed. It prevents showing twice and makes hide
     * requests no-ops while hidden.
     */
    private boolean showing;
    private boolean multiline;
    /**
     * Editor rectangle in pixels relative to the container. It is computed by applyStyleAndBounds
     * and applied by updateLayoutParams.
     */
    private int left;
    private int top;
    private int width;
    private int height;

    /** Creates a new layer. */
    public TextInputLayer(DisplayListLayer listLayer, final Rect bounds, String value,
                          TextMeasurer measurer, float fontSize, Color textColor,
                          TextAlignmentMode alignment, KeyboardType keyboardType,
                          ReturnKeyType returnKeyType, boolean secureTextEntry,
                          boolean multiline, float lineSpacing) {
        // The list layer's host must be a ScreenLayer, or this cast throws.
        host = (ScreenLayer) listLayer.getHost();
        this.multiline = multiline;

        // create the various widgets
        final RelativeLayout container = new BoundsReportingLayout(this, host.getContext());
        // Touches on the container around the editor end the edit as submitted but not accepted.
        container.setOnTouchListener(new TouchDismissListener(this));
        editText = new LayerEditText(this, host.getContext());

        // make sure it looks like a normal TextLayer would, otherwise: ugly
        editText.setFilters(new InputFilter[]{new ReplaceTextFilter(this)});
        editText.setCompoundDrawables(null, null, null, null);
        editText.setBackgroundResource(0);
        editText.setPadding(0, 0, 0, 0);

        // set up a max lines limit if not multiline
        if (!multiline) {
            editText.setMaxLines(1);
        }

        // lineSpacing is used as a multiplier of the default spacing, only when positive and
        // multiline.
        if (0 < lineSpacing && multiline) {
            // scale standard lineSpacing according to desired input line spacing
            editText.setLineSpacing(0, lineSpacing);
        }

        // now apply some changes according to our settings
        editText.setText(value);
        // Despite the name, this holds the multiline input-type flag and starts at TYPE_NULL,
        // which is zero.
        int color = InputType.TYPE_NULL;
        if (multiline) {
            color |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        // handle keyboard type and input type
        if (secureTextEntry) {
            // Secure entry ignores keyboardType and uses the password text variation.
            editText.setInputType(color | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            switch (keyboardType) {
                case DEFAULT:
                    editText.setInputType(color | InputType.TYPE_CLASS_TEXT);
                    break;
                case NUMBERS:
                    // can't combine multiline and NUMBERS
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case URL:
                    editText.setInputType(color | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    break;
                case EMAIL_ADDRESS:
                    editText.setInputType(color | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case PHONE_PAD:
                    // can't combine multiline and PHONE_PAD
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                // An unknown type trips the assertion when assertions are enabled and otherwise
                // falls back to plain text.
                default:
                    assert false;
                    editText.setInputType(color | InputType.TYPE_CLASS_TEXT);
            }
        }

        // handle enter key type
        if (multiline && returnKeyType == ReturnKeyType.DEFAULT) {
            // always insert newline on <enter> and only fire submit via back press
        } else {
            // when single-line or specific return key type, fire submit action event
            editText.setOnEditorActionListener(new SubmitOnActionListener(this));
        }

        // Each return key type selects the matching IME action. DEFAULT and unknown values give
        // IME_NULL.
        switch (returnKeyType) {
            case DEFAULT:
                editText.setImeOptions(EditorInfo.IME_NULL);
                break;
            case GO:
                editText.setImeOptions(EditorInfo.IME_ACTION_GO);
                break;
            case NEXT:
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case SEARCH:
                editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                break;
            case SEND:
                editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                break;
            case DONE:
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
            default:
                assert false;
                editText.setImeOptions(EditorInfo.IME_NULL);
        }

        // position text according to alignment
        int gravity = multiline ? Gravity.NO_GRAVITY : Gravity.TOP;
        // Horizontal gravity follows alignment. Anything other than RIGHT or CENTER, such as LEFT,
        // becomes left.
        switch (alignment) {
            case RIGHT: gravity |= Gravity.RIGHT; break;
            case CENTER: gravity |= Gravity.CENTER_HORIZONTAL; break;
            default: gravity |= Gravity.LEFT; break;
        }
        editText.setGravity(gravity);

        // focus and select text
        editText.selectAll();

        // configure all visual aspect of this layer
        applyStyleAndBounds(bounds, measurer, fontSize, textColor);

        // make sure a single line always fits into the measured height
        if (!multiline) {
            // Unspecified specs give the editor's natural one-line height. For example, bounds
            // scaled to 30 px with text needing 38 px result in a height of 38.
            editText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = Math.max(height, editText.getMeasuredHeight());
        }

        // then apply everything to the layout params
        updateLayoutParams();

        // construct the view hierarchy
        container.addView(editText);

        // create fullscreen dialog
        dialog = new Dialog(host.getContext(), -1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background and no dimming keep the content behind visible, so the editor
        // appears in place over the layer.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        // Zero offsets with FILL gravity make the dialog window span the screen.
        params.gravity = Gravity.FILL;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dialog.getWindow().setAttributes(params);
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // format for fullscreen
        dialog.setContentView(container);
        // The keyboard is requested once the dialog shows, and every dismissal goes through
        // onDismissed.
        dialog.setOnShowListener(new ShowKeyboardListener(this));
        dialog.setOnDismissListener(new DismissNotifier(this));
    }

    /**
     * Scales the touch point from host units to pixels and moves the cursor to the character
     * there. A result of -1, when no text layout exists yet, leaves the selection alone.
     */
    @Override
    public void setPosition(Point position) {
        // calculate and set text offset based on user touch point
        int offset = getOffsetAt(position.x() * host.getScale(), position.y() * host.getScale());
        if (0 <= offset) {
            editText.setSelection(offset);
        }
    }

    @Override
    public void setAnchor(Point anchor) {
        // Scrolls the editor content to the anchor converted to pixels, with fractions truncated.
        editText.scrollTo((int) (anchor.x() * host.getScale()), (int) (anchor.y() * host.getScale()));
    }

    /**
     * Passes focus changes to the delegate, and does nothing when there is none.
     */
    void notifyFocusChanged(boolean focused) {
        if (listener != null) {
            listener.onStateChanged(this, focused);
        }
    }

    /**
     * Returns true to allow the edit, which is always the case without a delegate. start and
     * before give the offset and length of the replaced range, and value is the new text.
     */
    boolean shouldReplaceText(int start, int before, String value) {
        return listener == null || listener.onTextInput(this, start, before, value);
    }

    @Override
    public void setDelegate(DisplayItemListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog on the first call only. Repeated invalidations do nothing while it is up.
     */
    @Override
    public void invalidate() {
        if (!showing) {
            showing = true;
            dialog.show();
        }
    }

    /**
     * Ignored unless showing. flag is stored as submitted and submit as accepted, and the dismiss
     * listener reports them later. A touch outside passes (true, false) and an editor action
     * passes (true, true).
     */
    @Override
    public void setVisibility(boolean flag, boolean submit) {
        if (showing) {
            submitted = flag;
            accepted = submit;
            dialog.dismiss();
        }
    }

    /**
     * Acts once per showing. The delegate is detached before being called, so nested calls find no
     * listener. Vertical scroll is converted back to host units.
     */
    void onDismissed() {
        if (showing) {
            showing = false;
            host.setInputBounds(null);
            if (listener != null) {
                DisplayItemListener delegate = listener;
                listener = null;
                delegate.onLayoutChanged(this, submitted, accepted, ((float) editText.getScrollY()) / host.getScale());
            }
        }
    }

    /**
     * Converts bounds to pixels relative to the host origin; x 110, origin 10 and scale 2 give
     * left 200. Sizes round up, so a width of 10.3 at scale 2 becomes 21.
     */
    private void applyStyleAndBounds(Rect bounds, TextMeasurer measurer, float fontSize, Color textColor) {
        // apply basic specs to inner text view
        editText.setTextColor(toArgb(textColor));
        // The measurer must be a FontFace, or this cast throws.
        editText.setTypeface(((FontFace) measurer).getTypeface());
        // Font size arrives in host units and is set in raw pixels.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * host.getScale());

        // calculate pixel positions within parent layout
        left = Math.round((bounds.x() - host.getOrigin().x()) * host.getScale());
        top = Math.round((bounds.y() - host.getOrigin().y()) * host.getScale());
        width = (int) Math.ceil(bounds.width() * host.getScale());
        height = (int) Math.ceil(bounds.height() * host.getScale());
    }

    private void updateLayoutParams() {
        // apply calculate pixel position to view
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // Margins place the editor inside the RelativeLayout container.
        params.leftMargin = left;
        params.topMargin = top;
        editText.setLayoutParams(params);
    }

    @Override
    public void draw(Rect bounds, TextMeasurer measurer, float fontSize, Color textColor) {
        // Restyles and repositions the editor while a dialog exists, but does not redo the
        // single-line height measurement.
        if (dialog != null) {
            // only update text view when still active
            applyStyleAndBounds(bounds, measurer, fontSize, textColor);
            updateLayoutParams();
        }
    }

    /**
     * Returns the editor's current text.
     */
    @Override
    public String getName() {
        return editText.getText().toString();
    }

    /**
     * Each channel, nominally 0 to 1, is scaled and clamped to 0..255, then packed as ARGB. Red
     * 1.0 with alpha 0.5 gives 0x7FFF0000.
     */
    private static int toArgb(Color color) {
        int r = Math.max(0, Math.min(255, (int) (color.red() * 255f)));
        int g = Math.max(0, Math.min(255, (int) (color.green() * 255f)));
        int b = Math.max(0, Math.min(255, (int) (color.blue() * 255f)));
        int a = Math.max(0, Math.min(255, (int) (color.alpha() * 255f)));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Returns -1 until the editor has a text layout. Otherwise it resolves the line from y and
     * then the offset on that line from x.
     */
    private int getOffsetAt(float x, float y) {
        if (editText.getLayout() == null) {
            return -1;
        } else {
            final int line = getLineAt(y);
            return getOffsetForHorizontal(line, x);
        }
    }

    /**
     * Removes the left padding and clamps x to the last pixel of the text area, then adds the
     * horizontal scroll to reach layout coordinates.
     */
    private float toHorizontalTextX(float x) {
        x = Math.max(0.0f, x - editText.getTotalPaddingLeft());
        return Math.min(editText.getWidth() - editText.getTotalPaddingRight() - 1, x) + editText.getScrollX();
    }

    private int getLineAt(float y) {
        int line;
        y = Math.max(0.0f, y - editText.getTotalPaddingTop());
        float newY = Math.min(editText.getHeight() - editText.getTotalPaddingBottom() - 1, y) + editText.getScrollY();

        // y has had the same padding removal, clamping and scroll offset applied as x gets
        // horizontally.
        line = editText.getLayout().getLineForVertical((int) newY);
        return line;
    }

    private int getOffsetForHorizontal(int line, float x) {
        x = toHorizontalTextX(x);
        return editText.getLayout().getOffsetForHorizontal(line, x);
    }
}
