/*
 * Wraps a HelpLabel set up for left-aligned, wrapped text with a 1.2 line height factor, and
 * offers a static measure of the height such text needs at a given width. The label exists only
 * when the constructor gets non-null text. So each setter checks for it, and getFontSize falls
 * back to the size given at construction.
 */
package jp.co.fendavex.tankenmarusmart.view.component;

import appfront.graphics.Font;
import appfront.layer.Gravity;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.ui.View;

import jp.co.fendavex.tankenmarusmart.view.UIConstants;

public class HelpTextView extends View {

    /**
     * Shared by the label and getTextFitHeight so measured and displayed heights agree.
     */
    public static final float LINE_HEIGHT_FACTOR = 1.2f;
    
    private HelpLabel mLabelView;

    private float mFontSize;

    public HelpTextView(Rect frame, String text, float fontSize) {
        super(frame);
        mFontSize = fontSize;
        String safetyText = null;
        if (text != null)
            safetyText = text;
        
        if (safetyText != null) {
            Rect labelRect = Rect.create(0, 0, frame.width(), frame.height());
            mLabelView = new HelpLabel(labelRect, safetyText);
            mLabelView.setFontColor(UIConstants.FONT_COLOR_NORMAL);
            mLabelView.setFontColorPress(UIConstants.FONT_COLOR_PRESS);
            // Each HelpLabel setter relays out, and wrapping is set last, so the final layout is
            // the wrapped one at this size and factor.
            mLabelView.setFontSize(fontSize);
            mLabelView.setLineHeightFactor(LINE_HEIGHT_FACTOR);
            mLabelView.setGravity(Gravity.LEFT);
            mLabelView.setWrapped(true);
            mLabelView.setAutoresizingMask(18);
            addSubview(mLabelView);
        }
    }

    public final void setText(String string) {
        if (mLabelView != null) {
            mLabelView.setText(string);
        }
    }

    public final void setTextColor(Color color) {
        if (mLabelView != null) {
            mLabelView.setFontColor(color);
        }
    }
    
    public void setGravity(Gravity gravity) {
        if (mLabelView != null) {
          mLabelView.setGravity(gravity);
        }
    }

    /**
     * Returns the height of the text wrapped to width at fontSize and the 1.2 factor, measured
     * with Font.DEFAULT.
     */
    public static float getTextFitHeight(float width, String string, float fontSize) {
        String safetyText = null;
        if (string != null)
            safetyText = string;

        Size label = Font.DEFAULT.sizeOfTextWithWidth(safetyText, fontSize, LINE_HEIGHT_FACTOR, width);
        return label.height();
    }
    
    public float getFontSize() {
        if (mLabelView == null) {
            return mFontSize;
        }
        return mLabelView.getFontSize();
    }
}
