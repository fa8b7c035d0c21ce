/*
 * Draws its own text on a 2D context with a one-pixel outline. The text is filled eight times at
 * each neighboring offset in the outline color, then once at the center in the main color. Each
 * setter stores its value and calls setNeedsDisplay so the next draw uses it.
 */
package jp.co.fendavex.tankenmarusmart.view.component;

import appfront.graphics.Context2D;
import appfront.graphics.Font;
import appfront.graphics.FontWeight;
import appfront.graphics.TextAlign;
import appfront.graphics.TextBaseline;
import appfront.layer.TextAlignmentMode;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.ui.Label;
import appfront.ui.View;

public class OutlineLabel extends View {
	private String mText = "";
	private float mSize = Label.getLabelAppearance().getFontSize();
	private Color mColor = Color.OPAQUE_BLACK;
	private Color mOutLineColor = Color.OPAQUE_WHITE;
	private Font mFont = new Font(Font.DEFAULT.getFamily(), FontWeight.REGULAR);
	private TextAlignmentMode mAlignment = TextAlignmentMode.CENTER;
	public OutlineLabel(Rect frame, String text) {
		// The frame grows by 2 in each direction to leave room for the one-pixel outline on both
		// sides; a 100x20 frame becomes 102x22.
		super(new Rect(frame.x(), frame.y(), frame.width()+2, frame.height()+2));
		setText(text);
	}
	@Override
	public void drawView(Context2D ctx) {
		ctx.beginPath();
		ctx.clearRect(0, 0, getFrame().width(), getFrame().height());
		// Text is drawn and measured 2 below the stored size; a size of 16 draws at 14.
		ctx.setTextSize(mSize - 2);
		ctx.setFont(mFont);
		ctx.setTextBaseline(TextBaseline.TOP);
		Size s = Font.DEFAULT.sizeOfText(mText, mSize - 2, 1);
		// With the top baseline, this y centers the text's measured height vertically.
		float y = (getFrame().height() - s.height())/ 2f;
		float x;
		TextAlign align;

		switch (mAlignment) {
			case CENTER:
				align = TextAlign.CENTER;
				x = (getFrame().width())/ 2f;
				break;
			case LEFT:
				align = TextAlign.LEFT;
				// x is inset by 1 at left and right so the outline copies at x-1 or x+1 stay
				// inside the view.
				x = 1;
				break;
			case RIGHT:
				align = TextAlign.RIGHT;
				x = getFrame().width()-1;
				break;
			default:
				align = TextAlign.CENTER;
				x = (getFrame().width())/ 2f;
				break;
		}
		ctx.setTextAlign(align);

		ctx.setFillStyle(mOutLineColor);
		ctx.fillText(mText, x-1, y-1);
		ctx.fillText(mText, x-1, y);
		ctx.fillText(mText, x-1, y+1);
		ctx.fillText(mText, x, y-1);
		ctx.fillText(mText, x, y+1);
		ctx.fillText(mText, x+1, y-1);
		ctx.fillText(mText, x+1, y);
		ctx.fillText(mText, x+1, y+1);
		ctx.setFillStyle(mColor);
		ctx.fillText(mText, x, y);

		ctx.stroke();

	}
	@Override
	protected boolean wantsDrawView() {
		return true;
	}

	public void setText(String text) {
		mText = text;
		super.setNeedsDisplay();
	}
	public void setFontSize(float size) {
		mSize = size;
		super.setNeedsDisplay();
	}
	public void setFont(Font font) {
		mFont = font;
		super.setNeedsDisplay();
	}
	public void setFontColor(Color color) {
		mColor = color;
		super.setNeedsDisplay();
	}
	public void setOutLineColor(Color color) {
		mOutLineColor = color;
		super.setNeedsDisplay();
	}
	public void setTextAlignment(TextAlignmentMode a) {
		mAlignment = a;
		super.setNeedsDisplay();
	}
	
}
