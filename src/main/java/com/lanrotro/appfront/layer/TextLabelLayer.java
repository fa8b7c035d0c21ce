package com.lanrotro.appfront.layer;

import appfront.layer.TextAlignmentMode;
import appfront.layer.TextTruncationMode;

/**
 * Read-only text layer. It adds wrapping and takes fonts as FontHandle.
 */
public interface TextLabelLayer extends LayerProperties {
    void setAlignment(TextAlignmentMode textAlignmentMode);

    void setTruncationMode(TextTruncationMode textTruncationMode);

    void setFont(FontHandle fontHandle);

    void setText(String text);

    void setFontSize(float fontSize);

    void setLineSpacing(float lineSpacing);

    void setWrapping(boolean wrapping);
}
