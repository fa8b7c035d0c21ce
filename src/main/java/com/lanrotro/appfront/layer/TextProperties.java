/*
 * Declares text state for a text element as setters paired with getters. The setters for font,
 * size, alignment, truncation, color, text, secure entry and line spacing return a non-null
 * PropertyChange, while the touch point, keyboard, return key, listener and editing setters return
 * nothing. getText is declared non-null even though setText accepts null.
 */
package com.lanrotro.appfront.layer;

import appfront.graphics.Font;
import appfront.layer.TextAlignmentMode;
import appfront.layer.TextTruncationMode;
import appfront.math.Color;
import appfront.math.Point;
import appfront.property.PropertyChange;
import appfront.ui.KeyboardType;
import appfront.ui.ReturnKeyType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface TextProperties {
    @Nonnull
    PropertyChange setFontSize(float fontSize);

    @Nonnull
    PropertyChange setFont(@Nonnull Font font);

    @Nonnull
    PropertyChange setAlignment(@Nonnull TextAlignmentMode textAlignmentMode);

    @Nonnull
    PropertyChange setTruncationMode(@Nonnull TextTruncationMode textTruncationMode);

    @Nonnull
    PropertyChange setTextColor(@Nonnull Color color);

    @Nonnull
    PropertyChange setText(@Nullable String text);

    @Nonnull
    PropertyChange setSecure(boolean secure);

    /**
     * Null is allowed for the editing touch point.
     */
    void setEditingTouchPoint(@Nullable Point point);

    void setKeyboardType(@Nonnull KeyboardType keyboardType);

    void setReturnKeyType(@Nonnull ReturnKeyType returnKeyType);

    /**
     * The listener receives the begin, change, end and insert callbacks declared by
     * TextInputListener.
     */
    void setListener(@Nullable TextInputListener textInputListener);

    @Nonnull
    PropertyChange setLineSpacing(float lineSpacing);

    void setEditing(boolean editing);

    @Nonnull
    String getText();

    @Nonnull
    Font getFont();

    float getFontSize();

    float getLineSpacing();

    @Nonnull
    Color getTextColor();

    @Nonnull
    TextAlignmentMode getAlignment();

    @Nonnull
    TextTruncationMode getTruncationMode();

    @Nonnull
    KeyboardType getKeyboardType();

    @Nonnull
    ReturnKeyType getReturnKeyType();

    boolean isSecure();
}
