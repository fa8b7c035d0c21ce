/*
 * Extends LayerProperties with setters for alignment, truncation, string, font size and line
 * height factor; unlike TextProperties, none of these parameters carries a nullability annotation.
 */
package com.lanrotro.appfront.layer;

import appfront.layer.TextAlignmentMode;
import appfront.layer.TextTruncationMode;

/**
 * Read-only text layer. It adds wrapping and takes fonts as TextMeasurer.
 */
public interface TextLabelLayer extends LayerProperties {
    void setAlignmentMode(TextAlignmentMode textAlignmentMode);

    void setTruncationMode(TextTruncationMode textTruncationMode);

    void setFont(TextMeasurer textMeasurer);

    void setString(String string);

    void setFontSize(float fontSize);

    void setLineHeightFactor(float lineHeightFactor);

    void setWrapped(boolean wrapped);
}
