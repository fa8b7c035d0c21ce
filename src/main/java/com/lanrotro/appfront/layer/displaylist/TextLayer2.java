/*
 * Measures and draws the text of a text layer. layout sizes the text through the font's measuring
 * calls, while render goes through the static layoutText, which configures the renderer, splits
 * the text into lines and draws, truncates or measures each one. Wrapping lines take the
 * renderer's width fit and then back off to a position canBreakBetween allows; non-wrapping lines
 * end only at CR or LF.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.graphics.FontMetrics;
import appfront.graphics.TextAlign;
import appfront.graphics.TextBaseline;
import appfront.layer.TextAlignmentMode;
import appfront.layer.TextTruncationMode;
import appfront.math.Size;

import com.lanrotro.appfront.graphics.FontRenderer;
import com.lanrotro.appfront.layer.LayerType;
import com.lanrotro.appfront.layer.TextMeasurer;

/**
 * A text layer that measures and draws its text.
 */
public class TextLayer2 extends TextLayerBase {
    public TextLayer2(LayerType layerType, boolean isOpaque) {
        super(layerType, isOpaque);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * After the base layout runs, the measured size is kept in measuredWidth and measuredHeight.
     */
    @Override
    public void layout(DisplayItem2 item, float scale) {
        super.layout(item, scale);
        Size size;
        // Wrapped text is measured within maxWidth; other text is measured unbounded.
        if (this.wrapped) {
            size = this.font.measureTextBounded(this.displayText, this.fontSize, inputScale, maxWidth);
        } else {
            size = this.font.measureText(this.displayText, this.fontSize, inputScale);
        }
        measuredWidth = size.width();
        measuredHeight = size.height();
    }

    /**
     * renderFlags serves as the vertical origin and is added to the renderer height to form the
     * line limit; the smaller of maxWidth and the renderer width becomes the alignment offset and
     * the larger the wrap width, so maxWidth 200 on a 300 wide renderer gives offset 200 and wrap
     * width 300.
     */
    @Override
    public void render(FontRenderer renderer, int renderFlags) {
        layoutText(renderer,
                this.displayText,
                this.wrapped,
                this.font,
                this.fontSize,
                this.inputScale,
                renderFlags,
                Math.min(maxWidth, renderer.getWidth()),
                Math.max(maxWidth, renderer.getWidth()),
                (int) Math.ceil(renderFlags + renderer.getHeight()),
                this.alignmentMode,
                this.truncationMode,
                false);
    }

    /**
     * Lay out the given text, drawing it or only measuring it.
     * @param text text to lay out
     * @return the measured size if measureOnly is set, else null
     */
    public static Size layoutText(FontRenderer renderer,
                                       String text,
                                       boolean breakLines,
                                       TextMeasurer font,
                                       float fontSize,
                                       float inputScale,
                                       int originY,
                                       float offsetX,
                                       float maxWidth,
                                       int maxHeight,
                                       TextAlignmentMode alignmentMode,
                                       TextTruncationMode truncationMode,
                                       boolean measureOnly) {
        // Font, size and top baseline are set first, so every later breakText, measureWidth and
        // getAscent call uses them.
        renderer.setFont(font);
        renderer.setTextSize(fontSize);
        renderer.setTextBaseline(TextBaseline.TOP);

        float textAlignOffsetX;
        // For RIGHT the x position is the full offsetX and for CENTER half of it, so offsetX 200
        // puts right-aligned text at 200 and centered text at 100; left-aligned modes start at 0.
        switch (alignmentMode) {
            case NATURAL:
            case LEFT:
            case JUSTIFIED:
                renderer.setTextAlign(TextAlign.LEFT);
                textAlignOffsetX = 0;
                break;
            case RIGHT:
                renderer.setTextAlign(TextAlign.RIGHT);
                textAlignOffsetX = offsetX;
                break;
            case CENTER:
                renderer.setTextAlign(TextAlign.CENTER);
                textAlignOffsetX = offsetX / 2;
                break;
            default:
                assert false;
                renderer.setTextAlign(TextAlign.LEFT);
                textAlignOffsetX = 0;
                break;
        }

        // Render the text line-by-line
        int textLength = text.length();
        int textOffset = 0;

        // Starting at -originY lets lines above the origin be consumed without being drawn; with
        // originY 30 and lineHeight 20 the first line sits at -30 and the second at -10.
        int lineY = - originY;

        // Ceil the per line height
        int lineHeight = (int) Math.ceil(fontSize * inputScale);

        // Stays true only while the first line is handled; START truncation uses it to choose a
        // leading ellipsis.
        boolean singleLineFit = true;

        float measuredWidth = 0.f;
        float lineTextOffsetY = renderer.getAscent();

        // Stops once the text is used up or the next line would start at or past maxHeight.
        while (textOffset < textLength && lineY < maxHeight) {
            int lineLength = 0;
            if (breakLines) {
                lineLength = renderer.breakText(text, textOffset, textLength, true, maxWidth, null);
                // Break fit on line-feed or carriage-return
                for (int i = 0; i < lineLength; ++i) {
                    char c = text.charAt(textOffset + i);
                    if (c == '\r' || c == '\n') {
                        lineLength = i;
                        break;
                    }
                }

                // Backs off to the last break opportunity: for "hello world" with 8 characters
                // fitting, the pairs o-r and w-o are refused and space-w is allowed, so the line
                // keeps 6 characters, trimmed to "hello" below. With no opportunity the width cut
                // stands, breaking mid-word.
                if (lineLength > 0 && textOffset + lineLength < textLength ){
                    int fit = lineLength;
                    while (fit > 0 && !canBreakBetween(text.charAt(textOffset + fit - 1), text.charAt(textOffset + fit))) {
                        --fit;
                    }
                    if (fit != 0) {
                        lineLength = fit;
                    }
                } else if (lineLength == 0){
                    // Have at least one character fit per line
                    char c = text.charAt(textOffset);
                    if (c != '\r' && c != '\n') {
                        lineLength = 1;
                    }
                }

                // Drop trailing whitespace
                while (lineLength > 0 && isWhitespace(text.charAt(textOffset + lineLength - 1))) {
                    lineLength--;
                }

            } else {
                // Without wrapping, a line runs to the earlier of the next CR or LF, or to the end
                // of the text, whatever its width.
                int indexOfCarriageReturn = text.indexOf('\r', textOffset);
                int indexOfNewLine = text.indexOf('\n', textOffset);
                if (indexOfCarriageReturn == -1) {
                    indexOfCarriageReturn = text.length();
                }
                if (indexOfNewLine == -1) {
                    indexOfNewLine = text.length();
                }
                lineLength = Math.min(indexOfCarriageReturn, indexOfNewLine) - textOffset;
            }

            boolean isLastFitLine = textOffset + lineLength == textLength ? true : false;

            // Measuring only tracks the widest line; nothing is drawn and truncation is skipped.
            if( measureOnly ) {
                measuredWidth = Math.max(measuredWidth, renderer.measureWidth(text, textOffset, textOffset + lineLength));
            } else if ( 0.f < lineY + lineHeight + lineTextOffsetY) {
                // Truncation applies to the last line of the text or to a line whose bottom passes
                // maxHeight.
                if ((isLastFitLine || (lineY + lineHeight + lineTextOffsetY) > maxHeight)) {
                    switch (truncationMode) {

                        case START:
                        case END:
                            int fit = renderer.breakText(text, textOffset, textOffset + lineLength, true, maxWidth, null);
                            if (textOffset + fit < textLength) {
                                // Truncate at the end, except on the first line in START mode
                                final boolean isEnd = truncationMode == TextTruncationMode.END ? true : !singleLineFit;
                                if (!isEnd) {
                                    fit = lineLength;
                                }

                                int offset = textOffset + fit;
                                final String leftEllipsis = isEnd ? "" : "...";
                                final String rightEllipsis = isEnd ? "..." : "";
                                String truncatedText = leftEllipsis + text.substring(textOffset, offset) + rightEllipsis;
                                int trimmedStart = textOffset;
                                // Drop characters until the text with its ellipsis fits
                                while (trimmedStart + 1 < offset && maxWidth < renderer.measureWidth(truncatedText, 0, truncatedText.length())) {
                                    if (isEnd) {
                                        offset--;
                                    } else {
                                        trimmedStart++;
                                    }
                                    truncatedText = leftEllipsis + text.substring(trimmedStart, offset) + rightEllipsis;
                                }
                                renderer.drawText(truncatedText, 0, truncatedText.length(), textAlignOffsetX, lineY);
                                lineLength = fit;

                            } else {
                                // Draw unmodified
                                renderer.drawText(text, textOffset, textOffset + lineLength, textAlignOffsetX, lineY);
                            }
                            // START and END end the loop after this line even when it was drawn
                            // unmodified, so no line follows it.
                            isLastFitLine = true;
                            break;

                        // NONE draws the whole line and leaves isLastFitLine as it was, so later
                        // lines are still laid out.
                        case NONE:
                            renderer.drawText(text, textOffset, textOffset + lineLength, textAlignOffsetX, lineY);
                            break;

                        default:
                            assert false;
                            renderer.drawText(text, textOffset, textOffset + lineLength, textAlignOffsetX, lineY);
                            break;
                    }

                } else {
                    // JUSTIFIED
                    if (alignmentMode != TextAlignmentMode.JUSTIFIED || lineLength >= textLength) {
                        renderer.drawText(text, textOffset, textOffset + lineLength, textAlignOffsetX, lineY);
                    } else {
                        drawLine(renderer, text, textOffset, textOffset + lineLength, textAlignOffsetX, lineY, maxWidth);
                    }
                }
            }

            // Skip whitespace after the line
            if (breakLines) {
                // When wrapping, the next line therefore starts at a non-whitespace character or a
                // line terminator.
                while (textOffset + lineLength < textLength && isWhitespace(text.charAt(textOffset + lineLength))) {
                    lineLength++;
                }
            }

            // Consumes a single CR, LF or CR LF pair, so "a\r\nb" gives two lines while "a\n\nb"
            // gives an empty line between a and b.
            if (textOffset + lineLength < textLength && text.charAt(textOffset + lineLength) == '\r') {
                lineLength++;
                if (textOffset + lineLength < textLength && (text.charAt(textOffset + lineLength) == '\n')) {
                    lineLength++;
                }
            } else if (textOffset + lineLength < textLength && text.charAt(textOffset + lineLength) == '\n')  {
                lineLength++;
            }

            textOffset += lineLength;
            lineY += lineHeight;

            if( isLastFitLine ) {
                break;
            }

            singleLineFit = false;
        }

        if( measureOnly ) {
            // The height counts full lines except the last, then adds the ascent and rounds up;
            // three lines of height 20 with originY 0 end with lineY 60, so with ascent 15 the
            // result is ceil(40 + 15) = 55.
            float measuredHeight = lineY == 0 ? 0 : lineY - lineHeight;
            return Size.create(measuredWidth, (float) Math.ceil(measuredHeight + lineTextOffsetY));
        } else {
            return null;
        }
    }

    // Justified lines are drawn like left-aligned ones
    private static void drawLine(FontRenderer renderer, String text, int start, int end, float offsetX, int originY, float width) {
        renderer.drawText(text, start, end, offsetX, originY);
    }

    /**
     * Leaves the renderer on the alphabetic baseline, unlike layoutText, which sets its own
     * baseline before drawing.
     */
    public static FontMetrics getFontMetrics(FontRenderer renderer, TextMeasurer font, float fontSize) {
        renderer.setFont(font);
        renderer.setTextSize(fontSize);
        renderer.setTextBaseline(TextBaseline.ALPHABETIC);
        return renderer.getFontMetrics();
    }

    /**
     * CR and LF are not whitespace here, so trimming never removes a line terminator.
     */
    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == 0x3000;
    }

    /**
     * Rules are checked in order, so a CR or LF on either side allows a break even where a later
     * rule would refuse it.
     */
    private static boolean canBreakBetween(char a, char b) {
        // Break at manual line breaks
        if (a == '\r' || a == '\n' || b == '\r' || b == '\n') {
            return true;
        }

        // Do not break between Latin letters
        if (isLatinLetter(a) && isLatinLetter(b)) {
            return false;
        }

        // Do not break between a digit
        if (isDigit(a) && isDigit(b)) {
            return false;
        }

        // Do not break between a digit and a comma and a comma and a digit
        if (isDigit(a) && b == ',' || a == ',' && isDigit(b)) {
            return false;
        }

        // Do not break before closing punctuation, small kana and similar characters
        if (",)]\uff5d\u3001\u3015\u3009\u300b\u300d\u300f\u3011\u3019\u3017\u301f\u2019\u201d\uff60\u00bb\u309d\u309e\u30fc\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u3095\u3096\u31f0\u31f1\u31f2\u31f3\u31f4\u31f5\u31f6\u31f7\u31f8\u31f9\u31fa\u31fb\u31fc\u31fd\u31fe\u31ff\u3005\u303b\u2010\u30a0\u2013\u301c\uff5e ?!\u203c\u2047\u2048\u2049\u30fb:;/\u3002.".indexOf(b) >= 0) {
            return false;
        }

        // Do not break after opening brackets and quotes
        if ("([\uff5b\u3014\u3008\u300a\u300c\u300e\u3010\u3018\u3016\u301d\u2018\u201c\uff5f\u00ab".indexOf(a) >= 0) {
            return false;
        }

        // Do not break around dashes, ellipses and vertical repeat marks
        if ("\u2014\u2026\u2025\u3033\u3034\u3035".indexOf(a) >= 0 || "\u2014\u2026\u2025\u3033\u3034\u3035".indexOf(b) >= 0) {
            return false;
        }

        // Allow breaking otherwise
        return true;
    }

    private static boolean isDigit(char c) {
        return '0' <= c && c <= '9';
    }

    /**
     * Only ASCII letters count, so a break may fall between two accented letters.
     */
    private static boolean isLatinLetter(char c) {
        return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z');
    }
}
