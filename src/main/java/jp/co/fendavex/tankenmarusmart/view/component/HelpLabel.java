/*
 * Displays text inside a fixed view through a child label placed by a gravity setting. When
 * unwrapped text is wider than the view, it narrows that label and shows a separate "..." label
 * beside it. The text, gravity, font size, line height and wrap setters store their value and then
 * call updateDisplay. updateDisplay measures with Font.DEFAULT and recomputes both frames from the
 * view's current frame. The constructor builds both labels and runs one layout pass with CENTER
 * gravity.
 */
package jp.co.fendavex.tankenmarusmart.view.component;

import appfront.graphics.Font;
import appfront.graphics.FontWeight;
import appfront.layer.Gravity;
import appfront.layer.TextAlignmentMode;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.ui.Label;
import appfront.ui.View;

import jp.co.fendavex.tankenmarusmart.view.UIConstants;

public class HelpLabel extends View {

    /**
     * Main text label; updateDisplay reads its text, font size, line height factor and wrap flag
     * back when measuring.
     */
    private Label mLabelView;
    private Gravity mGravity = Gravity.CENTER;
    /**
     * The "..." marker, hidden unless the last layout found unwrapped text wider than the view.
     */
    private Label mEllipsisLabelView;

    public HelpLabel(Rect frame, String text) {
        super(frame);
        String safetyText = null;
        if (text != null)
            safetyText = text;
        Rect labelRect = Rect.create(0, 0, frame.width(), frame.height());
        mLabelView = new Label(labelRect, safetyText);
        mLabelView.setTextColor(UIConstants.FONT_COLOR_NORMAL);
        mLabelView.setFontSize(UIConstants.FONT_SIZE_MEDIUM);
        mLabelView.setWrapped(false);
        mLabelView.setClipsToBounds(true);
        mLabelView.setAutoresizingMask(42);
        addSubview(mLabelView);
        
        Rect ellipsisLabelRect = frame;
        mEllipsisLabelView = new Label(ellipsisLabelRect, "...");
        mEllipsisLabelView.setFontSize(mLabelView.getFontSize());
        mEllipsisLabelView.setHidden(true);
        addSubview(mEllipsisLabelView);

        // Lays out once with the default CENTER gravity so the frames are set even if no setter is
        // called.
        updateDisplay();
    }

    public void setText(String string) {
        mLabelView.setText(string);
        updateDisplay();
    }

    public void setGravity(Gravity gravity) {
        mGravity = gravity;
        updateDisplay();
    }

    public void setFontBold(){
    	Font font = new Font(Font.DEFAULT.getFamily(), FontWeight.BOLD);
    	mLabelView.setFont(font);
    }
    
    public void setFontSize(float size) {
        mLabelView.setFontSize(size);
        updateDisplay();
    }

    public void setFontColor(Color color) {
        mLabelView.setTextColor(color);
        // The marker gets the color too so it matches the text; the pressed color and highlight
        // below reach only the main label.
        mEllipsisLabelView.setTextColor(color);
    }

    public void setFontColorPress(Color color) {
        mLabelView.setHighlightedColor(color);
    }

    public void setHighlighted(boolean highlighted) {
        mLabelView.setHighlighted(highlighted);
    }
    
    public void setLineHeightFactor(float factor) {
        mLabelView.setLineHeightFactor(factor);
        updateDisplay();
    }
    
    public void setWrapped(boolean wrapped) {
        mLabelView.setWrapped(wrapped);
        updateDisplay();
    }

    private void updateDisplay() {
        boolean ellipsis = false;

        float currentWidth = getFrame().width();
        float labelWidth = currentWidth;
        float labelHeight = getFrame().height();

        Size textSize;
        Size ellipsisSize = Size.ZERO;

        // Wrapped text is measured against the view width and line height factor and never gets
        // the marker; unwrapped text is measured as a single line.
        if (mLabelView.isWrapped()) {
            textSize = Font.DEFAULT.sizeOfTextWithWidth(mLabelView.getText(), mLabelView.getFontSize(), mLabelView.getLineHeightFactor(), currentWidth);
        } else {
            textSize = Font.DEFAULT.sizeOfText(mLabelView.getText(), mLabelView.getFontSize(), 1);

            //logic for ellipsis
            ellipsisSize = Font.DEFAULT.sizeOfText("...", mLabelView.getFontSize(), 1);
            // Example: view width 200, text 260 wide and "..." 12 wide give labelWidth 200 - 12 -
            // 5 = 183. That leaves a 5-unit gap, with the marker at x 188 ending at 200.
            if (currentWidth < textSize.width()) {
                ellipsis = true;
                labelWidth = getFrame().width() - ellipsisSize.width() - 5;
            }
        }

        // CENTER, LEFT and RIGHT center a label of the text's height vertically; text taller than
        // the view gives a negative y and overhangs equally. TOP variants fill the full height
        // from 0, and BOTTOM variants sit a text-height label on the bottom edge. Alignment is
        // LEFT or RIGHT when the name has that side, else CENTER. Any other gravity leaves frame
        // and alignment unchanged.
        switch (mGravity) {
            case CENTER:
            {
                Rect labelRect = Rect.create(0, (getFrame().height() - textSize.height())/2, labelWidth, textSize.height());
                mLabelView.setFrame(labelRect);
                mLabelView.setTextAlignment(TextAlignmentMode.CENTER);
                break;
            }
            case TOP:
            {
                Rect labelRect = Rect.create(0, 0, labelWidth, labelHeight);
                mLabelView.setFrame(labelRect);
                mLabelView.setTextAlignment(TextAlignmentMode.CENTER);
                break;
            }
            case BOTTOM:
            {
                Rect labelRect = Rect.create(0, getFrame().height() - textSize.height(), labelWidth, textSize.height());
                mLabelView.setFrame(labelRect);
                mLabelView.setTextAlignment(TextAlignmentMode.CENTER);
                break;
            }
            case LEFT:
            {
                Rect labelRect = Rect.create(0, (getFrame().height() - textSize.height())/2, labelWidth, textSize.height());
                mLabelView.setFrame(labelRect);
                mLabelView.setTextAlignment(TextAlignmentMode.LEFT);
                break;
            }
            case RIGHT:
            {
                Rect labelRect = Rect.create(0, (getFrame().height() - textSize.height())/2, labelWidth, textSize.height());
                mLabelView.setFrame(labelRect);
                mLabelView.setTextAlignment(TextAlignmentMode.RIGHT);
                break;
            }
            case TOP_LEFT:
            {
                Rect labelRect = Rect.create(0, 0, labelWidth, labelHeight);
                mLabelView.setFrame(labelRect);
                mLabelView.setTextAlignment(TextAlignmentMode.LEFT);
                break;
            }
            case TOP_RIGHT:
            {
                Rect labelRect = Rect.create(0, 0, labelWidth, labelHeight);
                mLabelView.setFrame(labelRect);
                mLabelView.setTextAlignment(TextAlignmentMode.RIGHT);
                break;
            }
            case BOTTOM_LEFT:
            {
                Rect labelRect = Rect.create(0, getFrame().height() - textSize.height(), labelWidth, textSize.height());
                mLabelView.setFrame(labelRect);
                mLabelView.setTextAlignment(TextAlignmentMode.LEFT);
                break;
            }
            case BOTTOM_RIGHT:
            {
                Rect labelRect = Rect.create(0, getFrame().height() - textSize.height(), labelWidth, textSize.height());
                mLabelView.setFrame(labelRect);
                mLabelView.setTextAlignment(TextAlignmentMode.RIGHT);
                break;
            }
            default:
                break;
        }

        // The marker is centered vertically in the view whatever the gravity. It takes the current
        // font size and color, which may have changed since construction.
        if (ellipsis) {
            Rect ellipsisLabelRect = Rect.create(labelWidth + 5, (getFrame().height() - ellipsisSize.height())/2, ellipsisSize.width(), ellipsisSize.height());
            mEllipsisLabelView.setFrame(ellipsisLabelRect);
            mEllipsisLabelView.setFontSize(mLabelView.getFontSize());
            mEllipsisLabelView.setTextColor(mLabelView.getTextColor());
            mEllipsisLabelView.setHidden(false);
            
            // Overrides the gravity's alignment so the visible text starts at the left edge and is
            // clipped at labelWidth, next to the marker.
            mLabelView.setTextAlignment(TextAlignmentMode.LEFT);
        } else {
            mEllipsisLabelView.setHidden(true);
        }
    }
    public float getFontSize() {
        return mLabelView.getFontSize();
    }
}
