/*
 * Shows a message in a dialog as a wrapped label whose height comes from measuring the text.
 * setMessage measures the text at the dialog width less 20 and stores a height, which
 * createContentView later uses to build the label.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.graphics.Font;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.ui.Label;
import appfront.ui.View;
import appfront.ui.ViewController;

import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.base.Dialog;

public class MessageDialog extends Dialog {
	private static final int DEFAULT_HEIGHT = 100;
	
	String mTitle;
	String mMessage;

	/**
	 * This field is static, so the one-line height measured on the first setMessage call is shared
	 * by every instance.
	 */
	private static float mFontHeight;

	float mHeight = DEFAULT_HEIGHT;
	
	/**
	 * コンストラクタ
	 */
	public MessageDialog(ViewController parent) {
		super(parent);
	}

	@Override
	protected View createContentView() {
		// The label uses whatever mMessage and mHeight hold when this runs, so setMessage must be
		// called before this method for the height to take effect.
		Label label = new Label(new Rect(0, 0, getDlgWidth() - 20, mHeight), mMessage);
		label.setFontSize(UIConstants.FONT_SIZE_LARGE);
		label.setTextColor(UIConstants.FONT_COLOR_DIALOG_MSG);
		label.setWrapped(true);
		return label;
	}

	@Override
	protected String getDialogTitle() {
		return mTitle;
	}
	
    /**
	 * ダイアログタイトルを取得します。
	 * @return ダイアログタイトル
	 */
	@Override
	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * ダイアログタイトルを設定します。
	 * @param title ダイアログタイトル
	 */
	@Override
	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * メッセージを取得します。
	 * @return ダイアログのメッセージ
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * メッセージを設定します。
	 * @param message ダイアログのメッセージ
	 */
	public void setMessage(String message) {
		// Zero means the height has not been measured yet. The height of the single character "a"
		// serves as one line's height.
		if ( mFontHeight == 0.0f ) {
			mFontHeight = Font.DEFAULT.sizeOfText("a", UIConstants.FONT_SIZE_LARGE, 1.0f).height();
		}
		mMessage = message;
		Size size = Font.DEFAULT.sizeOfTextWithWidth(message, UIConstants.FONT_SIZE_LARGE, 1.0f, getDlgWidth() - 20);
		// One extra line of height is added to the wrapped text, with a floor of 100. Text
		// measuring 60 with a 20 line gives 80, which is raised to 100; text measuring 150 gives
		// 170.
		float height = size.height() + mFontHeight;
		if ( DEFAULT_HEIGHT > height ) {
			mHeight = DEFAULT_HEIGHT;
		}else {
			mHeight = height;
		}
	}
}
