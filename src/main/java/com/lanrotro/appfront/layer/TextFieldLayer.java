package com.lanrotro.appfront.layer;

import appfront.layer.TextAlignmentMode;
import appfront.layer.TextTruncationMode;
import appfront.math.Point;
import appfront.ui.KeyboardType;
import appfront.ui.ReturnKeyType;

/**
 * Editable text layer. Fonts are passed as TextMeasurer rather than Font, and no argument here
 * carries a nullability annotation.
 */
public interface TextFieldLayer extends LayerProperties {
    void setAlignmentMode(TextAlignmentMode textAlignmentMode);

    void setTruncationMode(TextTruncationMode textTruncationMode);

    void setKeyboardType(KeyboardType keyboardType);

    void setReturnKeyType(ReturnKeyType returnKeyType);

    void setTextMeasurer(TextMeasurer textMeasurer);

    void setText(String text);

    void setEditingTouchPoint(Point point);

    void setFontSize(float fontSize);

    void setLineHeightFactor(float lineHeightFactor);

    void setSecureTextEntry(boolean secureTextEntry);

    void setEditing(boolean editing);
}
