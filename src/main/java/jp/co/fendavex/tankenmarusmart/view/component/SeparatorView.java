/*
 * Draws a thin horizontal separator line; one constructor takes x, y and width, the other fixes x
 * at 5 and width at 310.
 */
package jp.co.fendavex.tankenmarusmart.view.component;

import appfront.math.Color;
import appfront.math.Rect;
import appfront.ui.Screen;
import appfront.ui.View;

/**
 * 区切り線コンポーネント。
 */
public class SeparatorView extends View {

	/**
	 * コンストラクタ。
	 */
	public SeparatorView(int x, int y, int width) {
		// The height starts at 1, and the minimum height set below is 1 over the screen scale, so
		// a scale of 2 gives 0.5.
		super(Rect.create(x, y, width, 1));

		this.setBackgroundColor(Color.createWhite(1, 0.5f));
		// 最小サイズの設定
		this.setMinimumSize(1, 1 / Screen.getMainScreen().getScale());
	}

	/**
	 * コンストラクタ。
	 */
	public SeparatorView(int y) {
		super(Rect.create(5, y, 310, 1));

		this.setBackgroundColor(Color.createWhite(1, 0.5f));
		// 最小サイズの設定
		this.setMinimumSize(1, 1 / Screen.getMainScreen().getScale());
	}
}
