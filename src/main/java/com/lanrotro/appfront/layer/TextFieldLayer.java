package com.lanrotro.appfront.layer;

import appfront.layer.TextAlignmentMode;
import appfront.layer.TextTruncationMode;
import appfront.math.Point;
import appfront.ui.KeyboardType;
import appfront.ui.ReturnKeyType;

/**
 * Editable text layer. Fonts are passed as FontHandle rather than Font, and no argument here
 * carries a nullability annotation.
 */
public interface TextFieldLayer extends LayerProperties {
    void setAlignment(TextAlignmentMode textAlignmentMode);

    void setTruncationMode(TextTruncationMode textTruncationMode);

    void setKeyboardType(KeyboardType keyboardType);

    void setReturnKeyType(ReturnKeyType returnKeyType);

    void setFont(FontHandle fontHandle);

    void setText(String text);

    void setContentOffset(Point point);

    void setFontSize(float fontSize);

    void setLineSpacing(float lineSpacing);

    void setSecure(boolean secure);

    void setEditable(boolean editable);
}
