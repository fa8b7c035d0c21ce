/*
 * Factory helpers that create labels, radio buttons and separators with the app's shared font
 * size, colors and left alignment. Three of the four label factories go through setLabelProp,
 * which styles the given label in place and returns that same instance. The radio and separator
 * helpers also attach the new view to the supplied parent.
 */
package jp.co.fendavex.tankenmarusmart.util;

import appfront.layer.TextAlignmentMode;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.ui.ControlState;
import appfront.ui.Label;
import appfront.ui.View;

import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.component.LastFixLabel;
import jp.co.fendavex.tankenmarusmart.view.component.RadioButton;
import jp.co.fendavex.tankenmarusmart.view.component.RadioGroup;
import jp.co.fendavex.tankenmarusmart.view.component.SeparatorView;

public class ViewUtil {

	/**
	 * 最終更新ラベル付きラベルを作成する
	 * @param captionLabelRect
	 * @param text
	 * @param lastFix
	 * @return 最終更新ラベル付きラベル
	 */
	public static LastFixLabel newLastFixLabel(Rect captionLabelRect, String text, String lastFix) {
		LastFixLabel label = new LastFixLabel(captionLabelRect, text, lastFix);
		// The cast holds because setLabelProp returns the very object passed in, which here is a
		// LastFixLabel.
		return (LastFixLabel) setLabelProp(label, UIConstants.FONT_SIZE_LARGE);
	}

	/**
	 * ラベルを作成する
	 * @param captionLabelRect
	 * @param text
	 * @return ラベル
	 */
	public static Label newLabel(Rect captionLabelRect, String text) {
		return newLabel(captionLabelRect, text, UIConstants.FONT_SIZE_LARGE);
	}

	/**
	 * ラベルを作成する
	 * @param captionLabelRect
	 * @param text
	 * @param fontSize
	 * @return ラベル
	 */
	public static Label newLabel(Rect captionLabelRect, String text, float fontSize) {
		Label label = new Label(captionLabelRect, text);
		return setLabelProp(label, fontSize);
	}


	/**
	 * ラベルを作成する
	 * @param captionLabelRect
	 * @return ラベル
	 */
	public static Label newLabel(Rect captionLabelRect) {
		// Repeats the styling of setLabelProp on a label with null text, except that no
		// autoresizing mask is set.
		Label label = new Label(captionLabelRect, null);
		label.setTextColor(UIConstants.FONT_COLOR_SETTING);
		label.setHighlightedColor(UIConstants.FONT_COLOR_PRESS);
		label.setTextAlignment(TextAlignmentMode.LEFT);
		label.setFontSize(UIConstants.FONT_SIZE_LARGE);
        label.setUserInteractionEnabled(false);

		return label;
	}


	/**
	 * ラベルのプロパティをセットする。
	 * @param label
	 * @param fontSize
	 * @return ラベル
	 */
	public static Label setLabelProp(Label label, float fontSize) {
		label.setTextColor(UIConstants.FONT_COLOR_SETTING);
		label.setHighlightedColor(UIConstants.FONT_COLOR_PRESS);
		label.setTextAlignment(TextAlignmentMode.LEFT);
		label.setAutoresizingMask(2);
		label.setFontSize(fontSize);
        label.setUserInteractionEnabled(false);

        return label;
	}


	/**
	 * ラジオボタンを作成し画面に配置する
	 * @param label ラジオボタンのタイトル
	 * @param radioGroup ラジオボタンを束ねるグループ
	 * @return ラジオボタン
	 */
	public static RadioButton createRadioItem(View parent, String label, RadioGroup radioGroup) {
		// The button is created at the origin with a fixed 180 by 25 size, so the caller positions
		// it after it is returned. The left title inset of 10 moves the title away from the
		// button's leading edge.
		RadioButton radio = new RadioButton(Rect.create(0, 0, 180, 25), false, radioGroup);
		radio.setTitleForState(label, ControlState.NORMAL);
		radio.getTitleLabel().setFontSize(UIConstants.FONT_SIZE_LARGE);
		radio.setTitleEdgeInsets(EdgeInsets.create(0, 10, 0, 0));
		parent.addSubview(radio);

		return radio;
	}


	public static void addSeparator(View parent, int x, int y, int width) {
        // The separator is added to parent at once and is not returned, so the caller keeps no
        // reference to it.
        SeparatorView line = new SeparatorView(x, y, width);
        parent.addSubview(line);
	}

}
