/*
 * Renders a scrolling echo picture into an off-screen image that a child image view displays. Each
 * sample becomes one vertical strip painted at the right edge after the existing picture is
 * shifted left. createImage must run first, because update, updateAll and setBackgroundColor skip
 * their drawing while the image is null. update adds one sample, updateAll rebuilds from a history
 * list when scale or shift changed, and setBackgroundColor repaints only the rows whose color
 * depends on the background. drawLine turns a sample's byte rows into run-length rectangles, draw
 * fills them with solid colors or cached gradient strips, and the static tables supply the colors.
 */
package jp.co.fendavex.tankenmarusmart.view.part;

import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.layer.Gravity;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.ui.ImageView;
import appfront.ui.Screen;
import appfront.ui.View;

import java.util.List;

import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController.BACKGROUND_COLOR;
import jp.co.fendavex.tankenmarusmart.view.util.LengthUtil;

public class FishFinderEchoImagePanelView extends View {
	// エコーカラー
	private static final int COLOR_16_SIZE = 18;
	/**
	 * 8 slots cover the 4-color indices: 0..2 and 3..5 depend on the background, and echo 2 and 3
	 * map to 6 and 7. Likewise the 18 slots above cover 0..2 plus echo 1..15 mapped to 3..17.
	 */
	private static final int COLOR_4_SIZE = 8;
	/**
	 * Only rows 0 and 210 are ever read, by getColorFromTable. Row 0 holds the echo-0 color for
	 * each of the three backgrounds and row 210 the echo-1 color.
	 */
	private static Color[][] ECHO_4_COLOR_BACKGROUND = null; // 4分割背景色
	/**
	 * Read at (index - 6) * 210, so index 6 hits entry 0 and index 7 hits entry 210, which is set
	 * apart after the loop.
	 */
	private static Color[] ECHO_4_COLOR = null;
	/**
	 * Only row 0 is read; its three entries are the echo-0 colors for the three backgrounds.
	 */
	private static Color[][] ECHO_16_COLOR_BACKGROUND = null; // 16分割背景色
	/**
	 * 589 entries = 14 * 42 + 1, read at (index - 3) * 42, so index 3 (echo 1) hits entry 0 and
	 * index 17 (echo 15) hits entry 588.
	 */
	private static Color[] ECHO_16_COLOR = null;
	
	private ImageView mEchoImageView;
	/**
	 * Null until createImage and again after deleteImage; every drawing method checks it before
	 * touching the canvas.
	 */
	private Image mEchoImage;
	/**
	 * Chooses which of the three background slots echo-free rows use. updateAll sets it to null
	 * for a moment on a scale change so that setBackgroundColor sees a difference and repaints.
	 */
	private BACKGROUND_COLOR mBackgroundColor;
	
	/**
	 * Gradient strips one pixel high, keyed by [current index][previous index], one set per color
	 * mode and strip width 2, 4 or 8. Entries are built on first use by loadDotImage and disposed
	 * in deleteImage.
	 */
	private Image[][] mColor16Speed2;
	private Image[][] mColor16Speed4;
	private Image[][] mColor16Speed8;
	private Image[][] mColor4Speed2;
	private Image[][] mColor4Speed4;
	private Image[][] mColor4Speed8;
	
	static {
		// 4分割のエコーの色を決定する
		ECHO_4_COLOR_BACKGROUND = new Color[420][3];
		// Each pass interpolates channels linearly over i and divides by 255 to get the 0..1
		// range, filling the lower and upper halves together.
		for (int i = 0; i < ECHO_4_COLOR_BACKGROUND.length / 2; i++){
			ECHO_4_COLOR_BACKGROUND[0 + i] = new Color[]{
				Color.create((238f + -238f * i / 210f) / 255f,
								(238f + -110f * i / 210f) / 255f,
								(238f + 17f * i / 210f) / 255f),
				Color.create((i * 0f / 210f + 0f) / 255f,
								(128f * i / 210f + 0f) / 255f,
								(i * 0f / 210f + 255f) / 255f),
				Color.create((i * 0f / 210f + 0f) / 255f,
								(i * 255f / 210f + 0f) / 255f,
								(i * 255f / 210f + 0f) / 255f)
			};
			
			ECHO_4_COLOR_BACKGROUND[210 + i] = new Color[]{
				Color.create((248f * i / 210f + 0f) / 255f,
								(128f + 77f * i / 210f) / 255f,
								(-255f * i / 210f + 255f) / 255f),
				Color.create((248f * i / 210f + 0f) / 255f,
								(128f + 77f * i / 210f) / 255f,
								(-255f * i / 210f + 255f) / 255f),
				Color.create((248f * i / 210f + 0f) / 255f,
								(-50f * i / 210f + 255f) / 255f,
								(-255f * i / 210f + 255f) / 255f)
			};
		}

		ECHO_4_COLOR = new Color[211];
		// Only the first 210 entries are interpolated; the last entry is set on its own below.
		for (int i = 0; i < 210; i++){
			ECHO_4_COLOR[0 + i] = Color.create((248f + -58f * i / 210f) / 255f,
								(-205f * i / 210f + 205f) / 255f,
								(18f * i / 210f + 0f) / 255f);
		}
		
		// 最深部分の色を決定する
		ECHO_4_COLOR[210] = Color.create(190f / 255f, 0f, 18f / 255f);

		ECHO_16_COLOR_BACKGROUND = new Color[42][3];
		for (int i = 0; i < ECHO_16_COLOR_BACKGROUND.length; i++){
			ECHO_16_COLOR_BACKGROUND[i] = new Color[]{
				Color.create((238f + -238f * i / 42f) / 255f,
								(238f + 17f * i / 42f) / 255f,
								(238f + 17f * i / 42f) / 255f),
				Color.create((i * 0f / 42f + 0f) / 255f,
								(i * 255f / 42f + 0f) / 255f,
								(220f + 35f * i / 42f) / 255f),
				Color.create((35f + -35f * i / 42f) / 255f,
								(35f + 220f * i / 42f) / 255f,
								(35f + 220f * i / 42f) / 255f)
			};
		}

		ECHO_16_COLOR = new Color[589];
		// Each of the 14 segments steps over 42 entries from one anchor color to the next; entry
		// 588 closes the last segment.
		for (int i = 0; i < 42; i++){
			ECHO_16_COLOR[0 + i] = Color.create((1f * i / 42f + 0f) / 255f,
								(-101f * i / 42f + 255f) / 255f,
								(-101f * i / 42f + 255f) / 255f);
			ECHO_16_COLOR[42 + i] = Color.create((1f + -1f * i / 42f) / 255f,
								(154f + -76f * i / 42f) / 255f,
								(154f + -76f * i / 42f) / 255f);
			ECHO_16_COLOR[84 + i] = Color.create((i * 0f / 42f + 0f) / 255f,
								(78f + 50f * i / 42f) / 255f,
								(78f + 177f * i / 42f) / 255f);
			ECHO_16_COLOR[126 + i] = Color.create((i * 0f / 42f + 0f) / 255f,
								(128f + 77f * i / 42f) / 255f,
								(-255f * i / 42f + 255f) / 255f);
			ECHO_16_COLOR[168 + i] = Color.create((103f * i / 42f + 0f) / 255f,
								(-51f * i / 42f + 205f) / 255f,
								(i * 0f / 42f + 0f) / 255f);
			ECHO_16_COLOR[210 + i] = Color.create((103f + 39f * i / 42f) / 255f,
								(154f + 51f * i / 42f) / 255f,
								(i * 0f / 42f + 0f) / 255f);
			ECHO_16_COLOR[252 + i] = Color.create((142f + 63f * i / 42f) / 255f,
								(i * 0f / 42f + 205f) / 255f,
								(i * 0f / 42f + 0f) / 255f);
			ECHO_16_COLOR[294 + i] = Color.create((i * 0f / 42f + 205f) / 255f,
								(-51f * i / 42f + 205f) / 255f,
								(103f * i / 42f + 0f) / 255f);
			ECHO_16_COLOR[336 + i] = Color.create((i * 0f / 42f + 205f) / 255f,
								(154f + i * 0f / 42f) / 255f,
								(103f + -103f * i / 42f) / 255f);
			ECHO_16_COLOR[378 + i] = Color.create((-20f * i / 42f + 205f) / 255f,
								(154f + -72f * i / 42f) / 255f,
								(i * 0f / 42f + 0f) / 255f);
			ECHO_16_COLOR[420 + i] = Color.create((185f + -32f * i / 42f) / 255f,
								(82f + 23f * i / 42f) / 255f,
								(i * 0f / 42f + 0f) / 255f);
			ECHO_16_COLOR[462 + i] = Color.create((153f + -10f * i / 42f) / 255f,
								(105f + -64f * i / 42f) / 255f,
								(i * 0f / 42f + 0f) / 255f);
			ECHO_16_COLOR[504 + i] = Color.create((143f + 17f * i / 42f) / 255f,
								(41f + -41f * i / 42f) / 255f,
								(i * 0f / 42f + 0f) / 255f);
			ECHO_16_COLOR[546 + i] = Color.create((160f + 30f * i / 42f) / 255f,
								(i * 0f / 42f + 0f) / 255f,
								(i * 0f / 42f + 0f) / 255f);
		}

		ECHO_16_COLOR[588] = Color.create(190f / 255f, 0f, 0f);
	}
	
	
	public FishFinderEchoImagePanelView(Rect frame) {
		super(frame);
		
		// The image view fills the panel from its own origin; setInternalFrame can later move or
		// resize it without changing the panel.
		Rect echoImageRect = Rect.create(0, 0, frame.width(), frame.height());
		mEchoImageView = new ImageView(echoImageRect, null);
		// RESIZE stretches the image to the view's frame, and clipping keeps its drawing inside
		// the view's bounds.
		mEchoImageView.setContentMode(Gravity.RESIZE);
		mEchoImageView.setClipsToBounds(true);
		mEchoImageView.setAutoresizingMask(24);
		addSubview(mEchoImageView);
		
		// All cache entries start null; draw fills them on demand.
		mColor16Speed2 = new Image[COLOR_16_SIZE][COLOR_16_SIZE];		
		mColor16Speed4 = new Image[COLOR_16_SIZE][COLOR_16_SIZE];
		mColor16Speed8 = new Image[COLOR_16_SIZE][COLOR_16_SIZE];
		mColor4Speed2 = new Image[COLOR_4_SIZE][COLOR_4_SIZE];
		mColor4Speed4 = new Image[COLOR_4_SIZE][COLOR_4_SIZE];
		mColor4Speed8 = new Image[COLOR_4_SIZE][COLOR_4_SIZE];
	}	
	
	public void setInternalFrame(Rect frame, boolean anim) {
		
		// Only the child view moves, never the panel; the animated form uses a 0.2 duration.
		if (anim) {
			mEchoImageView.setFrame(frame).withAnimation(0.2);
		} else {
			mEchoImageView.setFrame(frame);
		}
	}
	
	public Rect getInternalFrame() {
		return mEchoImageView.getFrame();
	}
	
	public void createImage(int w, int h) {
		
		// Disposing first frees the previous picture and every cached strip before the new picture
		// is made.
		deleteImage();
		// Width is doubled to match strips speed * 2 wide, so w samples at speed 1 fill it.
		// Example: w = 300, h = 200 gives a 600 by 200 image.
		mEchoImage = new Image(w * 2, h, Screen.getMainScreen().getScale(), false);
		mEchoImageView.setImage(mEchoImage);
	}

	public boolean existImage() {
		return mEchoImage != null;
	}
	
	/**
	 * Each entry is nulled right after dispose, so a second call finds nothing to release.
	 */
	public void deleteImage() {
	
		if (mEchoImage != null) {
			mEchoImage.dispose();
			mEchoImage = null;
		}

		// Delete image
		for (int i = 0; i < COLOR_16_SIZE; i++) {
			for (int j = 0; j < COLOR_16_SIZE; j++) {
				if (mColor16Speed2[i][j] != null) {
					
					mColor16Speed2[i][j].dispose();
					mColor16Speed2[i][j] = null;
				}
				if (mColor16Speed4[i][j] != null) {
					
					mColor16Speed4[i][j].dispose();
					mColor16Speed4[i][j] = null;
				}
				if (mColor16Speed8[i][j] != null) {
					
					mColor16Speed8[i][j].dispose();
					mColor16Speed8[i][j] = null;
				}
			}
		}

		for (int i = 0; i < COLOR_4_SIZE; i++) {
			for (int j = 0; j < COLOR_4_SIZE; j++) {
				if (mColor4Speed2[i][j] != null) {
					
					mColor4Speed2[i][j].dispose();
					mColor4Speed2[i][j] = null;
				}
				if (mColor4Speed4[i][j] != null) {
					
					mColor4Speed4[i][j].dispose();
					mColor4Speed4[i][j] = null;
				}
				if (mColor4Speed8[i][j] != null) {
					
					mColor4Speed8[i][j].dispose();
					mColor4Speed8[i][j] = null;
				}
			}
		}
	}
	
	/**
	 * Example: speed 3 shifts the picture 6 pixels left and paints x from width - 6 to width. The
	 * sample is passed as its own first target, so ratio is 1 and there is no shift offset; last,
	 * when given, is the previous column for gradient strips.
	 */
	public void update(ScreenEchoMessageInfo target, ScreenEchoMessageInfo last) {
		
		if (mEchoImage != null) {
			Context2D context = mEchoImage.getContext2D();
			// Drawing the image onto itself at a negative x moves the existing content left;
			// drawLine then overwrites the freed strip at the right edge.
			context.drawImage(mEchoImage, target.getSpeed() * -2, 0);

			drawLine(context, target, target, last, 0, 0, false);
			context.stroke();
		}
	}
	
	public void updateAll(List<ScreenEchoMessageInfo> echoInfoList) {
		
		if (mEchoImage != null && echoInfoList != null && echoInfoList.size() > 0) {
			// The last element is the newest sample; the one before it is compared to detect scale
			// or shift changes.
			ScreenEchoMessageInfo target = echoInfoList.get(echoInfoList.size() - 1);
			ScreenEchoMessageInfo lastTarget;
			if ((echoInfoList.size() - 2) >= 0) {
				lastTarget = echoInfoList.get(echoInfoList.size() - 2);
			} else {
				lastTarget = null;
			}

			Context2D context = mEchoImage.getContext2D();
			float mWidth = (float)mEchoImage.getWidth();
			float mHeight = (float)mEchoImage.getHeight();
			BACKGROUND_COLOR tmpBackgroundColor = mBackgroundColor;
			
			// With a single sample nothing is rebuilt, and only the closing update and background
			// calls run.
			if (lastTarget != null) {
				double preScale = lastTarget.getScale();
				double curScale = target.getScale();
				double preShift = lastTarget.getShift();
				double curShift = target.getShift();
				boolean isShiftChanged = false;
				
				if (preShift != curShift) {
					isShiftChanged = true;
				}

				boolean isScaleChanged = false;
				if (preScale != curScale) {
					isScaleChanged = true;
				}

				// スケール変更
				float imageHeight = mHeight;
				if (isScaleChanged) {
					// Old content is scaled vertically by preScale / curScale. Example: preScale
					// 10 and curScale 20 give half the height, so the old picture fills the top
					// half.
					imageHeight = (float)(mHeight * (preScale / curScale));
				}

				// シフト変更
				if (isShiftChanged == false) {
					// A shift difference anywhere in the history also counts, because columns with
					// mixed shifts cannot be reused by scaling.
					for (ScreenEchoMessageInfo scmi : echoInfoList) {
						if (scmi.getShift() != curShift) {
							isShiftChanged = true;
							break;
						}
					}
				}

				if (isScaleChanged) {
					// The picture is copied to a temporary image first so the scaled draw reads
					// from an unchanged copy while the target is being repainted.
					if (isShiftChanged == false) {
						Image tmpImage = new Image(mWidth, mHeight, Screen.getMainScreen().getScale(), false);
						Context2D tmpContext = tmpImage.getContext2D();
						tmpContext.clearRect(0, 0, tmpImage.getWidth(), tmpImage.getHeight());
						tmpContext.drawImage(mEchoImage, 0, 0);
//						w, h伸縮する都合バックグランドの色を復元する
						context.setFillStyle(mBackgroundColor.getColor());
						context.fillRect(0, 0, mWidth, mHeight);
						context.drawImage(tmpImage, 0, 0, tmpImage.getWidth(), imageHeight);
						tmpImage.dispose();
					}
				}

				// After a scale increase only rows below the compressed picture need new pixels.
				// After a shift change the whole picture is cleared and every column is redrawn
				// from row 0.
				if (preScale < curScale || isShiftChanged) {
					if (isShiftChanged) {
						context.setFillStyle(mBackgroundColor.getColor());
						context.fillRect(0, 0, mWidth, mHeight);
					}
					float dx = 0;
					// Starts at the second-newest sample with dx 0 so it lands at the right edge,
					// and the closing update then scrolls it left and adds the newest. Each step
					// moves one strip width (speed * 2) left and stops once past the left edge.
					for (int i = echoInfoList.size() - 2; i >= 0; i--) {
						ScreenEchoMessageInfo scmi = echoInfoList.get(i);
						ScreenEchoMessageInfo sc2;
						if ((i - 1) >= 0) {
							sc2 = echoInfoList.get(i - 1);
						} else {
							sc2 = null;
						}
						if (sc2 != null) {
							// A neighbor with a different scale or shift is dropped as gradient
							// partner, so its strip is painted in solid colors.
							if (scmi.getScale() != sc2.getScale()
									|| scmi.getEcho().getShift() != sc2.getEcho().getShift()) {
								sc2 = null;
							}
						}
						int shift = 0;
						if (!isShiftChanged) {
							// Rows above the depth given by preScale are kept from the scaled
							// picture, so drawing starts at the row LengthUtil converts from
							// preScale with this sample's per-dot length.
							shift = LengthUtil.convertMetreToDot(preScale, scmi.getEcho().getPerDotLength() / 10.0);
						}
						drawLine(context, scmi, target, sc2, dx, shift, false);
						dx -= scmi.getSpeed() * 2;
						if (dx < -mWidth) {
							break;
						}
					}
				}
				
				if (isScaleChanged) {
					// The reset makes the setBackgroundColor call below see a change and repaint
					// the background-dependent rows of the rebuilt picture.
					mBackgroundColor = null;
				}
			}
			context.stroke();

			// The newest sample is drawn last, on top of the history, with no gradient partner.
			update(target, null);

			// Restores the color saved before any reset; when nothing was reset the color is
			// unchanged and the call does nothing.
			setBackgroundColor(tmpBackgroundColor, echoInfoList);
		}
	}
	
	/**
	 * Sets the view's own background as well. When a picture and history exist, it repaints only
	 * the background-dependent rows; an unchanged color does nothing.
	 */
	public void setBackgroundColor(BACKGROUND_COLOR color, List<ScreenEchoMessageInfo> echoInfoList) {
		// 背景を設定する
		if (mBackgroundColor != color) {
			mBackgroundColor = color;
			setBackgroundColor(mBackgroundColor.getColor());
			
			if (mEchoImage != null && echoInfoList != null && echoInfoList.size() > 0) {
				Context2D context = mEchoImage.getContext2D();
				ScreenEchoMessageInfo target = echoInfoList.get(echoInfoList.size() - 1);
				
				float dx = 0;
				// Walks the history newest first with refresh on, so drawLine touches only rows
				// whose color depends on the background. Unlike updateAll it starts at the newest
				// sample and pairs neighbors by scale alone.
				for (int i = echoInfoList.size() - 1; i >= 0; i--) {
					ScreenEchoMessageInfo scmi = echoInfoList.get(i);
					ScreenEchoMessageInfo sc2;
					if ((i - 1) >= 0) {
						sc2 = echoInfoList.get(i - 1);
					} else {
						sc2 = null;
					}
					if (sc2 != null) {
						if (scmi.getScale() != sc2.getScale()) {
							sc2 = null;
						}
					}
					
					drawLine(context, scmi, target, sc2, dx, 0, true);
					dx -= scmi.getSpeed() * 2;
					if (dx < -mEchoImage.getWidth()) {
						break;
					}
				}
				// Space left of the oldest strip drawn gets a plain fill. Example: width 600 and
				// strips totalling 400 leave dx = -400, so x 0 to 200 is filled.
				if (0 < mEchoImage.getWidth() + dx) {
					context.setFillStyle(mBackgroundColor.getColor());
					context.fillRect(0, 0, mEchoImage.getWidth() + dx, mEchoImage.getHeight());
				}
				context.stroke();
			}
		}
	}
	
	public Image snapshot() {
	
		// Captured at scale 1 and at the panel's size, with the picture placed where the image
		// view currently sits, so a move made through setInternalFrame shows in the result; with
		// no picture nothing is drawn into it.
		Image image = new Image(getFrame().width(), getFrame().height(), 1.0f, false);
		Context2D context = image.getContext2D();
		
		if (mEchoImage != null) {
			context.drawImage(mEchoImage, mEchoImageView.getFrame().x(),
			  mEchoImageView.getFrame().y(), mEchoImageView.getFrame().width(), mEchoImageView.getFrame().height());
		}
		return image;
	}
	
	/**
	 * Paints one sample as a strip speed * 2 wide whose right edge is at mWidth + dx. firstTarget
	 * is the newest sample: ratio rescales this sample's rows to its per-dot length, and a
	 * positive shift difference both skips that many rows and moves the strip up by them.
	 * lastTarget, if any, gives the previous column for gradients.
	 */
	private void drawLine(Context2D context, ScreenEchoMessageInfo target, ScreenEchoMessageInfo firstTarget,
					ScreenEchoMessageInfo lastTarget, float dx, int shift, boolean refresh) {
		
		float mWidth = mEchoImage.getWidth();
		float mHeight = mEchoImage.getHeight();
		
		byte[] echoInfo = target.getEchoInfo();
		byte[] lastEchoInfo = null;
		if (lastTarget != null) {
			lastEchoInfo = lastTarget.getEchoInfo();
		}
		
		float speed = target.getSpeed();
		// Example: a per-dot length of 2 against 1 for the newest sample gives ratio 2, so each
		// row covers two pixels.
		float ratio = (float)(target.getEcho().getPerDotLength() / firstTarget.getEcho().getPerDotLength());
		// 先頭データとのシフト差をドット数に換算する
		int shiftDiff = firstTarget.getEcho().getShift() - target.getEcho().getShift();
		int dots = 0;
		if (shiftDiff != 0) {
			dots = LengthUtil.convertMetreToDot(shiftDiff, target.getEcho().getPerDotLength() / 10.0);
		}
		// A positive shift difference replaces the shift argument as the first row.
		int start = shift;
		if (dots > 0) {
			start = dots;
		}
		// Rows past the data length or the picture height are never read.
		int end = Math.min(echoInfo.length, (int)Math.ceil(mHeight));

		int nowIndex = -1;
		int lastIndex = -1;
		int repeatCount = 0;
		// Product type 1 uses the 4-color tables and every other value the 16-color ones.
		// boundaryIndex is the first echo value whose color does not depend on the background.
		boolean color16 = (target.getEcho().getProductType() != 1) ? true : false;
		int boundaryIndex = (color16 == true) ? 1 : 2; 
		
		int i;
		for (i = start; i < end; i++) {
			// In refresh mode, rows that are at or above the boundary in both this and the
			// previous sample are left as they are; the open run is flushed and the row is
			// skipped.
			if (refresh) {
				if (lastEchoInfo != null) {
					if (boundaryIndex <= echoInfo[i] && boundaryIndex <= lastEchoInfo[i]) {
						if (repeatCount > 0) {
							Rect rect = Rect.create(mWidth + dx - speed * 2,
											(i - repeatCount - dots) * ratio, speed * 2, repeatCount * ratio + 1.0f);
							draw(context, target, nowIndex, lastIndex, rect);
						}
						nowIndex = -1;
						lastIndex = -1;
						repeatCount = 0;
						continue;
					}
				} else {
					if (boundaryIndex <= echoInfo[i]) {
						if (repeatCount > 0) {
							Rect rect = Rect.create(mWidth + dx - speed * 2,
											(i - repeatCount - dots) * ratio, speed * 2, repeatCount * ratio + 1.0f);
	
							draw(context, target, nowIndex, -1, rect);
						}
						nowIndex = -1;
						lastIndex = -1;
						repeatCount = 0;
						continue;
					}
				}
			}
			
			int tmpNowIndex = getTableIndex(echoInfo[i], color16);
			int tmpLastIndex;
			// Without a usable previous value both indices match, which draw paints as a solid
			// fill.
			if (lastEchoInfo != null && i < lastEchoInfo.length) {
				tmpLastIndex = getTableIndex(lastEchoInfo[i], color16);
			} else {
				tmpLastIndex = tmpNowIndex;
			}
			// Rows with the same index pair grow one run, and a change flushes that run as one
			// rectangle 1 pixel taller than its rows, so neighboring runs overlap rather than
			// leave gaps. Example: rows 10 to 14 with the same pair, at ratio 1, give y 10 and
			// height 6.
			if (nowIndex == tmpNowIndex && lastIndex == tmpLastIndex) {
				repeatCount++;
			} else {
				Rect rect = Rect.create(mWidth + dx - speed * 2,
								(i - repeatCount - dots) * ratio, speed * 2, repeatCount * ratio + 1.0f);

				draw(context, target, nowIndex, lastIndex, rect);
				nowIndex = tmpNowIndex;
				lastIndex = tmpLastIndex;
				repeatCount = 1;
			}
		}
		// The last run gets one extra row of height to close the strip.
		Rect rect = Rect.create(mWidth + dx - speed * 2,
						(i - repeatCount - dots) * ratio, speed * 2, (repeatCount + 1) * ratio + 1.0f);

		draw(context, target, nowIndex, lastIndex, rect);

		// 水深のマスク
		int index;
		// Everything below the last run is filled with the background's plain slot (0, 1 or 2, and
		// 2 when none matches), which hides older content there.
		if (mBackgroundColor == BACKGROUND_COLOR.WHITE) {
			index = 0;
		} else if (mBackgroundColor == BACKGROUND_COLOR.BLUE) {
			index = 1;
		} else {
			index = 2;
		}
		rect = Rect.create((float)rect.x(), (float)(rect.y() + rect.height()), (float)rect.width(), mHeight);
		draw(context, target, index, index, rect);
	}
	
	/**
	 * Fills a rectangle with the color for nowIndex or, when the previous index differs, with a
	 * cached gradient strip stretched to the rectangle.
	 */
	private void draw(Context2D context, ScreenEchoMessageInfo target, int nowIndex,
					int lastIndex, Rect rect) {
		boolean color16;
		Image[][] targetImage;
		if (target.getEcho().getProductType() != 1) {
			color16 = true;
			// The strip width follows the speed: below 1 no cache is used, below 2 the width-2
			// strips, below 4 the width-4 strips, and width 8 otherwise.
			if (target.getSpeed() < 1) {
				targetImage = null;
			} else if (target.getSpeed() < 2) {
				targetImage = mColor16Speed2;
			} else if (target.getSpeed() < 4) {
				targetImage = mColor16Speed4;
			} else {
				targetImage = mColor16Speed8;
			}
		} else {
			color16 = false;
			if (target.getSpeed() < 1) {
				targetImage = null;
			} else if (target.getSpeed() < 2) {
				targetImage = mColor4Speed2;
			} else if (target.getSpeed() < 4) {
				targetImage = mColor4Speed4;
			} else {
				targetImage = mColor4Speed8;
			}
		}

		// A missing cache, a negative index or equal indices all give a solid fill; index -1 falls
		// into the first table color.
		if (targetImage == null || nowIndex < 0 || lastIndex < 0 || nowIndex == lastIndex) {
			Color color = getColorFromTable(nowIndex, color16);
			
			context.setFillStyle(color);
			context.fillRect(rect.x(), rect.y(), rect.width(), rect.height());
		} else {
			// loadDotImage builds all three widths for the pair, so the array chosen above is
			// filled afterwards.
			if (targetImage[nowIndex][lastIndex] == null) {
				loadDotImage(nowIndex, lastIndex, color16);
			}
			
			context.drawImage(targetImage[nowIndex][lastIndex], rect.x(), rect.y(), rect.width(), rect.height());
		}
	}
	
	/**
	 * Bytes are signed, so values above 127 read as negative and take a background slot like 0.
	 * Example: in 16-color mode echo 7 gives 9; in 4-color mode echo 1 gives 3, 4 or 5 by
	 * background and echo 3 gives 7. An unmatched or null background falls back to the white slot.
	 */
	private int getTableIndex(byte echo, boolean color16) {
		int ret = 0;
		if (color16) {
			if (echo < 1) {
				if (mBackgroundColor == BACKGROUND_COLOR.WHITE) {
					ret = 0;
				} else if (mBackgroundColor == BACKGROUND_COLOR.BLUE) {
					ret = 1;
				} else if (mBackgroundColor == BACKGROUND_COLOR.BLACK) {
					ret = 2;
				} else {
					ret = 0;
				}
			} else {
				ret = (echo + 2);
			}
		} else {
			if (echo < 1) {
				if (mBackgroundColor == BACKGROUND_COLOR.WHITE) {
					ret = 0;
				} else if (mBackgroundColor == BACKGROUND_COLOR.BLUE) {
					ret = 1;
				} else if (mBackgroundColor == BACKGROUND_COLOR.BLACK) {
					ret = 2;
				} else {
					ret = 0;
				}
			} else if (echo < 2) {
				if (mBackgroundColor == BACKGROUND_COLOR.WHITE) {
					ret = 3;
				} else if (mBackgroundColor == BACKGROUND_COLOR.BLUE) {
					ret = 4;
				} else if (mBackgroundColor == BACKGROUND_COLOR.BLACK) {
					ret = 5;
				} else {
					ret = 3;
				}
			} else {
				ret = (echo + 4);
			}
		}
		return ret;
	}
	
	/**
	 * Indices 0..2 are background colors, and in 4-color mode 3..5 are the echo-1 background
	 * variants. Higher indices step through the echo tables at 42 or 210 entries per index, so
	 * only anchor entries are returned.
	 */
	private Color getColorFromTable(int index, boolean color16) {
		Color ret;
		if (color16) {
			if (index < 1) {
				ret = ECHO_16_COLOR_BACKGROUND[0][0];
			} else if (index < 2) {
				ret = ECHO_16_COLOR_BACKGROUND[0][1];
			} else if (index < 3) {
				ret = ECHO_16_COLOR_BACKGROUND[0][2];
			} else {
				ret = ECHO_16_COLOR[(index - 3) * 42];
			}
		} else {
			if (index < 1) {
				ret = ECHO_4_COLOR_BACKGROUND[0][0];
			} else if (index < 2) {
				ret = ECHO_4_COLOR_BACKGROUND[0][1];
			} else if (index < 3) {
				ret = ECHO_4_COLOR_BACKGROUND[0][2];
			} else if (index < 4) {
				ret = ECHO_4_COLOR_BACKGROUND[210][0];
			} else if (index < 5) {
				ret = ECHO_4_COLOR_BACKGROUND[210][1];
			} else if (index < 6) {
				ret = ECHO_4_COLOR_BACKGROUND[210][2];
			} else {
				ret = ECHO_4_COLOR[(index - 6) * 210];
			}
		}

		return ret;
	}

	/**
	 * Builds the width 2, 4 and 8 strips for one index pair together and stores them in the cache
	 * of the given color mode.
	 */
	private void loadDotImage(int nowIndex, int lastIndex, boolean color16) {

		Color nowColor = getColorFromTable(nowIndex, color16);
		Color lastColor = getColorFromTable(lastIndex, color16);
		
		if (color16) {
			mColor16Speed2[nowIndex][lastIndex] = createDotImage(nowColor, lastColor, 2);
			mColor16Speed4[nowIndex][lastIndex] = createDotImage(nowColor, lastColor, 4);
			mColor16Speed8[nowIndex][lastIndex] = createDotImage(nowColor, lastColor, 8);
		} else {
			mColor4Speed2[nowIndex][lastIndex] = createDotImage(nowColor, lastColor, 2);
			mColor4Speed4[nowIndex][lastIndex] = createDotImage(nowColor, lastColor, 4);
			mColor4Speed8[nowIndex][lastIndex] = createDotImage(nowColor, lastColor, 8);
		}
	}
	
	/**
	 * The rightmost pixel is nowColor, and each pixel further left moves a 1/size step toward
	 * lastColor. Example: size 4 paints x = 3 with nowColor and x = 0 with nowColor minus three
	 * quarters of the difference.
	 */
	private Image createDotImage(Color nowColor, Color lastColor, float size) {
	
		Image ret = new Image(size, 1.0f, Screen.getMainScreen().getScale(), false);
		Context2D context = ret.getContext2D();
		
		for (int x = 0; x < size; x++) {
			Float red = nowColor.red() - ((nowColor.red() - lastColor.red()) / size * x);
			Float green = nowColor.green() - ((nowColor.green() - lastColor.green()) / size * x);
			Float blue = nowColor.blue() - ((nowColor.blue() - lastColor.blue()) / size * x);
			Color color = Color.create(red, green, blue);
			context.setFillStyle(color);
			context.fillRect(size - x - 1.0f, 0.0f, 1.0f, 1.0f);
		}
		return ret;
	}
}
