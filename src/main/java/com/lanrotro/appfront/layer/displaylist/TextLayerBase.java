/*
 * Holds a text layer's text, font and input settings and tracks when it needs a new layout.
 * Setters that affect layout set dirty, while color, keyboard type and return key type do not.
 * needsLayout is true while dirty, or when the font's weight differs from the one recorded at the
 * last layout. layout clears dirty, resets the measured size to NaN and builds the display text.
 * createNative has the host create a native text field from the current settings, and applyTo
 * redraws an existing field with frame, font, size and color.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.layer.TextAlignmentMode;
import appfront.layer.TextTruncationMode;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.ui.KeyboardType;
import appfront.ui.ReturnKeyType;

import com.lanrotro.appfront.graphics.FontRenderer;
import com.lanrotro.appfront.layer.LayerType;
import com.lanrotro.appfront.layer.TextMeasurer;

public abstract class TextLayerBase {

    protected final LayerType inputMode;
    protected final boolean multiline;
    protected boolean dirty;
    protected boolean wrapped;
    protected String text;
    protected float measuredWidth;
    protected float measuredHeight;
    protected TextMeasurer font;
    protected float fontSize;
    protected float inputScale;
    protected float maxWidth;
    protected int textVersion;
    protected TextTruncationMode truncationMode;
    protected TextAlignmentMode alignmentMode;
    protected String displayText;
    protected Color textColor;
    protected KeyboardType keyboardType;
    protected ReturnKeyType returnKeyType;
    protected boolean secure;

    public TextLayerBase(LayerType inputMode, boolean multiline) {
        this.inputMode = inputMode;
        this.multiline = multiline;
        // A new layer starts dirty, so needsLayout is true before the first layout.
        dirty = true;
        // Only text-input layers get an input scale of 1; other types keep the default of 0.
        if (inputMode == LayerType.TEXT_INPUT) {
            wrapped = false;
            inputScale = 1f;
        }
    }

    public abstract boolean isReady();
    public abstract void render(FontRenderer renderer, int language);

    public void layout(DisplayItem2 item, float maxWidth) {
        dirty = false;
        // NaN marks the size as unmeasured, and nothing in this layout sets it again.
        measuredWidth = Float.NaN;
        measuredHeight = Float.NaN;
        // font must be set before layout; recording its weight lets needsLayout notice a later
        // change.
        textVersion = font.getWeight();

        // セキュア入力では文字数分の伏せ字を表示する
        if (secure) {
            StringBuilder builder = new StringBuilder();
            // text must be non-null when secure. For example, "abc" gives three bullets, while a
            // surrogate pair gives two because length counts UTF-16 units.
            for (int remaining = text.length(); remaining > 0; -- remaining) {
                builder.append('\u2022');
            }
            displayText = builder.toString();
        } else {
            displayText = text;
        }

    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        dirty = true;
    }

    public float getMeasuredWidth() {
        return measuredWidth;
    }

    public float getMeasuredHeight() {
        return measuredHeight;
    }

    public boolean needsLayout() {
        return dirty || textVersion != font.getWeight();
    }

    public boolean hasText() {
        return text != null && !text.isEmpty();
    }

    public void setText(String text) {
        this.text = text;
        dirty = true;
    }

    public void setFont(TextMeasurer font) {
        this.font = font;
        dirty = true;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        dirty = true;
    }

    public void setInputScale(float inputScale) {
        this.inputScale = inputScale;
        dirty = true;
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
        dirty = true;
    }

    public void setTruncationMode(TextTruncationMode truncationMode) {
        this.truncationMode = truncationMode;
        dirty = true;
    }

    public void setAlignmentMode(TextAlignmentMode alignmentMode) {
        this.alignmentMode = alignmentMode;
        dirty = true;
    }

    public void setTextColor(Color color) {
        this.textColor = color;
    }

    public void setKeyboardType(KeyboardType keyboardType) {
        this.keyboardType = keyboardType;
    }

    public void setReturnKeyType(ReturnKeyType returnKeyType) {
        this.returnKeyType = returnKeyType;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
        dirty = true;
    }

    public DisplayItem3 createNative(DisplayItem2 item, Rect frame) {
        // The field is built from the raw text, not the masked display text, and the host is
        // reached through the item's context and its render context.
        return item.getContext().getRenderContext().getHost().createTextField(item.getContext(), frame,
            text, font, fontSize, textColor, alignmentMode,
            keyboardType, returnKeyType, secure, multiline, inputScale);
    }

    public void applyTo(DisplayItem3 native_, Rect frame) {
        native_.draw(
            frame,
            font,
            fontSize,
            textColor
        );
    }
}
