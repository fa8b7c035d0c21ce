/*
 * Builds a header bar: a stretched background image, a clipped title area holding a label that is
 * either centred or scrolled, and buttons that callers add one at a time. Each set...Button call
 * makes a new button in a fixed slot on the left, in the centre or on the right, and wires
 * POINTER_UP_INSIDE so the caller's listener receives that button. The FF settings button is the
 * only one kept in a field: it is built on the first call, and later calls only fade it in or out.
 * snapshot draws the background and the title text into an image, leaving the buttons out.
 */
package jp.co.fendavex.tankenmarusmart.view.part;

import appfront.animation.BasicAnimation;
import appfront.animation.BasicAnimationBuilder;
import appfront.animation.Direction;
import appfront.animation.TimingFunction;
import appfront.event.Event;
import appfront.graphics.Context2D;
import appfront.graphics.Font;
import appfront.graphics.Image;
import appfront.graphics.TextBaseline;
import appfront.layer.Layer;
import appfront.math.Color;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.math.Transform;
import appfront.property.PropertyChange;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlImagePosition;
import appfront.ui.ControlState;
import appfront.ui.ControlTarget;
import appfront.ui.ImageView;
import appfront.ui.Label;
import appfront.ui.View;

import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

/**
 * ヘッダに表示する部分ビュー
 */
public class CommonHeaderPanelView extends View {

	public interface OnClickListener {
		void onClick(View view);
	}

	/**
	 * ボタンの幅
	 */
	private static final float BUTTON_WIDTH = 80.0f;

	/**
	 * ボタンの高さ
	 */
	private static final float BUTTON_HEIGHT = 40.0f;

	/**
	 * マージン
	 */
	private static final float LINE_MARGIN = 10.0f;

	/**
	 * 背景画像ビュー
	 */
	private ImageView mBackgroundImageView;

	/**
	 * タイトルエリア表示
	 */
	private View mTitleAreaView;

	/**
	 * タイトルラベル
	 */
	private Label mTitleLabelView;

	/**
	 * 設定ボタンビュー
	 */
	private Button mSettingsButtonView;

	/**
	 * コンストラクタ
	 * @param frame
	 */
	public CommonHeaderPanelView(Rect frame) {
		super(frame);

		// 背景画像追加
		Rect backgroundImageRect = Rect.create(0.0f, 0.0f, frame.width(), frame.height());
		// The background covers the whole frame, from 0,0 to the frame's width and height.
		mBackgroundImageView = new ImageView(backgroundImageRect, ResourceManager.IMAGE.HEADER_BACKGROUND.getResizableImage());
		mBackgroundImageView.setAutoresizingMask(18);

		this.addSubview(mBackgroundImageView);

		// タイトルエリア追加
		Rect titleAreaRect = new Rect(100, 0, this.getFrame().width() - 200, frame.height());
		// The title area leaves 100 points free on each side for buttons: x is 100 and width is
		// frame width − 200, so in a 480-wide header it runs from 100 to 380.
		mTitleAreaView = new appfront.ui.View(titleAreaRect);
		// Clipping hides the part of an overlong title that is scrolled out of the area.
		mTitleAreaView.setClipsToBounds(true);
		this.addSubview(mTitleAreaView);

		// タイトルラベル追加
		Rect titleLabelRect = new Rect(0, 0, titleAreaRect.width(), titleAreaRect.height());
		// The label starts with empty text and a frame filling the title area; setTitle replaces
		// both.
		mTitleLabelView = new Label(titleLabelRect, "");
		mTitleLabelView.setTextColor(Color.OPAQUE_WHITE);
		mTitleAreaView.addSubview(mTitleLabelView);

	}

	/**
	 * 戻るボタン設定
	 * @param listener
	 */
	public void setBackButton(OnClickListener listener) {

		// Left slot: 10 from the left edge and centred vertically, y = (height − 40) / 2, so a
		// 60-high header gives y 10.
		Rect backButtonRect = Rect.create(LINE_MARGIN, (this.getFrame().height() - BUTTON_HEIGHT) / 2.0f, BUTTON_WIDTH, BUTTON_HEIGHT);
		final Button backButtonView = new Button(backButtonRect);
		backButtonView.setTitleForState(ResourceManager.STRING.HEADER_BUTTON_BACK.getString(), ControlState.NORMAL);
		backButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_NORMAL.getResizableImage(), ControlState.NORMAL);
		backButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_PRESS.getResizableImage(), ControlState.HIGHLIGHTED);
		backButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_DISABLE.getResizableImage(), ControlState.DISABLED);
		backButtonView.setTitleColorForState(UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);
		backButtonView.setImageForState(ResourceManager.IMAGE.ICON_BACK.getImage(), ControlState.NORMAL);
		backButtonView.setImageEdgeInsets(EdgeInsets.create(0.0f, 0.0f, 0.0f, 4.0f));
		backButtonView.setImagePosition(ControlImagePosition.LEFT);
		backButtonView.setAutoresizingMask(4);
		this.addSubview(backButtonView);

		// Nothing is stored or removed, so each call adds one more button; the listener is handed
		// the button itself rather than the sender argument.
		backButtonView.addTarget(new ControlTarget() {
			@Override
			public void action(Control sender, ControlEvent event, Event coreEvent) {
				listener.onClick(backButtonView);
			}
		}, ControlEvent.POINTER_UP_INSIDE);
	}

	/**
	 * デモボタン設定
	 * @param listener
	 */
	public void setDemoButton(OnClickListener listener) {
		// Centre slot: x = (width − 80) / 2, so a 480-wide header gives x 200.
		Rect demoButtonRect = Rect.create((this.getFrame().width() - BUTTON_WIDTH) / 2.0f, (this.getFrame().height() - BUTTON_HEIGHT) / 2.0f, BUTTON_WIDTH, BUTTON_HEIGHT);
		final Button demoButtonView = new Button(demoButtonRect);
		demoButtonView.setTitleForState(ResourceManager.STRING.HEADER_BUTTON_DEMO.getString(), ControlState.NORMAL);
		demoButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_NORMAL.getResizableImage(), ControlState.NORMAL);
		demoButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_PRESS.getResizableImage(), ControlState.HIGHLIGHTED);
		demoButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_DISABLE.getResizableImage(), ControlState.DISABLED);
		demoButtonView.setTitleColorForState(UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);

		demoButtonView.setAutoresizingMask(4);
		this.addSubview(demoButtonView);

		demoButtonView.addTarget(new ControlTarget() {
			@Override
			public void action(Control sender, ControlEvent event, Event coreEvent) {
				listener.onClick(demoButtonView);
			}
		}, ControlEvent.POINTER_UP_INSIDE);
	}

	/**
	 * 再生ボタン設定
	 * @param listener
	 */
	public void setPlayBackButton(OnClickListener listener) {
		// Right slot, 90 wide: x = width − 90 − 10, so 480 gives 380. The FF settings button uses
		// the same rectangle.
		Rect playbackButtonRect = Rect.create((this.getFrame().width() - 90 - LINE_MARGIN), (this.getFrame().height() - BUTTON_HEIGHT) / 2.0f, 90, BUTTON_HEIGHT);
		final Button playbackButtonView = new Button(playbackButtonRect);
		playbackButtonView.setTitleForState(ResourceManager.STRING.HEADER_BUTTON_PLAYBACK.getString(), ControlState.NORMAL);
		playbackButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_NORMAL.getResizableImage(), ControlState.NORMAL);
		playbackButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_PRESS.getResizableImage(), ControlState.HIGHLIGHTED);
		playbackButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_DISABLE.getResizableImage(), ControlState.DISABLED);
		playbackButtonView.setTitleColorForState(UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);
		playbackButtonView.setImageForState(ResourceManager.IMAGE.ICON_PLAYBACK.getImage(), ControlState.NORMAL);
		playbackButtonView.setImageEdgeInsets(EdgeInsets.create(0.0f, 0.0f, 0.0f, 4.0f));
		playbackButtonView.setImagePosition(ControlImagePosition.LEFT);
		playbackButtonView.setAutoresizingMask(1);
		this.addSubview(playbackButtonView);

		playbackButtonView.addTarget(new ControlTarget() {
			@Override
			public void action(Control sender, ControlEvent event, Event coreEvent) {
				listener.onClick(playbackButtonView);
			}
		}, ControlEvent.POINTER_UP_INSIDE);
	}

	/**
	 * ヘルプボタン設定
	 * @param listener
	 */
	public void setHelpButton(OnClickListener listener) {
		// Same left slot as the back button, with the icon on the right of the title and no image
		// inset.
		Rect helpButtonRect = Rect.create(LINE_MARGIN, (this.getFrame().height() - BUTTON_HEIGHT) / 2.0f, BUTTON_WIDTH, BUTTON_HEIGHT);
		final Button helpButtonView = new Button(helpButtonRect);
		helpButtonView.setTitleForState(ResourceManager.STRING.HEADER_BUTTON_HELP.getString(), ControlState.NORMAL);
		helpButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_NORMAL.getResizableImage(), ControlState.NORMAL);
		helpButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_PRESS.getResizableImage(), ControlState.HIGHLIGHTED);
		helpButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_DISABLE.getResizableImage(), ControlState.DISABLED);
		helpButtonView.setTitleColorForState(UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);
		helpButtonView.setImageForState(ResourceManager.IMAGE.ICON_HELP.getImage(), ControlState.NORMAL);
		helpButtonView.setImageEdgeInsets(EdgeInsets.create(0.0f, 0.0f, 0.0f, 0.0f));
		helpButtonView.setImagePosition(ControlImagePosition.RIGHT);
		helpButtonView.setAutoresizingMask(4);
		this.addSubview(helpButtonView);

		helpButtonView.addTarget(new ControlTarget() {
			@Override
			public void action(Control sender, ControlEvent event, Event coreEvent) {
				listener.onClick(helpButtonView);
			}
		}, ControlEvent.POINTER_UP_INSIDE);
	}

	/**
	 * 設定ボタン設定
	 * @param listener
	 */
	public void setSettingsButton(OnClickListener listener) {
		// Right slot, 80 wide: x = width − 80 − 10, so 480 gives 390.
		Rect settingsButtonRect = Rect.create((this.getFrame().width() - BUTTON_WIDTH - LINE_MARGIN), (this.getFrame().height() - BUTTON_HEIGHT) / 2.0f, BUTTON_WIDTH, BUTTON_HEIGHT);
		final Button settingsButtonView = new Button(settingsButtonRect);
		settingsButtonView.setTitleForState(ResourceManager.STRING.HEADER_BUTTON_SETTINGS.getString(), ControlState.NORMAL);
		settingsButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_NORMAL.getResizableImage(), ControlState.NORMAL);
		settingsButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_PRESS.getResizableImage(), ControlState.HIGHLIGHTED);
		settingsButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_DISABLE.getResizableImage(), ControlState.DISABLED);
		settingsButtonView.setTitleColorForState(UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);
		settingsButtonView.setImageForState(ResourceManager.IMAGE.ICON_SETTINGS.getImage(), ControlState.NORMAL);
		settingsButtonView.setImageEdgeInsets(EdgeInsets.create(0.0f, 0.0f, 0.0f, 4.0f));
		settingsButtonView.setImagePosition(ControlImagePosition.LEFT);
		settingsButtonView.setAutoresizingMask(1);
		this.addSubview(settingsButtonView);

		settingsButtonView.addTarget(new ControlTarget() {
			@Override
			public void action(Control sender, ControlEvent event, Event coreEvent) {
				listener.onClick(settingsButtonView);
			}
		}, ControlEvent.POINTER_UP_INSIDE);
	}

	/**
	 * FF設定ボタン設定
	 * @param listener
	 */
	public void setFFSettingsButton(OnClickListener listener) {
		// The first call shows the button without animation; if the button already exists, the
		// call still fades it in with animation.
		this.setFFSettingsButton(listener, false);
	}

	/**
	 * FF設定ボタン設定
	 * @param listener
	 * @param visibleAnimation
	 */
	public void setFFSettingsButton(OnClickListener listener, boolean visibleAnimation) {

		// Only the first call builds the button, adds it at alpha 0 and attaches the listener;
		// later calls keep that first listener and ignore their own.
		if (mSettingsButtonView == null) {
			Rect settingsButtonRect = Rect.create((this.getFrame().width() - 90 - LINE_MARGIN), (this.getFrame().height() - BUTTON_HEIGHT) / 2.0f, 90, BUTTON_HEIGHT);
			mSettingsButtonView = new Button(settingsButtonRect);
			mSettingsButtonView.setTitleForState(ResourceManager.STRING.HEADER_BUTTON_FFSETTINGS.getString(), ControlState.NORMAL);
			mSettingsButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_NORMAL.getResizableImage(), ControlState.NORMAL);
			mSettingsButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_PRESS.getResizableImage(), ControlState.HIGHLIGHTED);
			mSettingsButtonView.setBackgroundImageForState(ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_DISABLE.getResizableImage(), ControlState.DISABLED);
			mSettingsButtonView.setTitleColorForState(UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);
			mSettingsButtonView.setImageForState(ResourceManager.IMAGE.ICON_FFSETTINGS.getImage(), ControlState.NORMAL);
			mSettingsButtonView.setImageEdgeInsets(EdgeInsets.create(0.0f, 0.0f, 0.0f, 4.0f));
			mSettingsButtonView.setImagePosition(ControlImagePosition.LEFT);
			mSettingsButtonView.setAutoresizingMask(1);
			mSettingsButtonView.setAlpha(0.0f);
			this.addSubview(mSettingsButtonView);


			// Alpha is set to 0 above and then to 1 here, so that when visibleAnimation is true,
			// withAnimation on this change has a transparent starting point.
			PropertyChange pc = mSettingsButtonView.setAlpha(1.0f);
			if(visibleAnimation) {
				pc.withAnimation();
			}

			mSettingsButtonView.addTarget(new ControlTarget() {
				@Override
				public void action(Control sender, ControlEvent event, Event coreEvent) {
					// The listener receives the field's button, the same object on every tap.
					listener.onClick(mSettingsButtonView);
				}
			}, ControlEvent.POINTER_UP_INSIDE);

		}
		else {
			// An existing button is faded back to alpha 1 with animation; the listener passed in
			// is not attached.
			mSettingsButtonView.setAlpha(1.0f).withAnimation();
		}
	}

	/**
	 * FF設定ボタン設定
	 * アニメーション表示
	 * @param listener
	 */
	public void showFFSettingsButton(OnClickListener listener) {
		this.setFFSettingsButton(listener, true);
	}

	/**
	 * FF設定ボタン非表示
	 * アニメーション制御
	 */
	public void hideFFSettingsButton() {
		if (mSettingsButtonView != null) {
			// Before the first set or show call this does nothing; afterwards the button stays a
			// subview at alpha 0.
			mSettingsButtonView.setAlpha(0.0f).withAnimation();
		}
	}

	/**
	 * タイトルを設定する
	 * @param title
	 */
	public void setTitle(String title) {
		// The text is measured at FONT_SIZE_LARGE, the same size the label is given next, so the
		// frame below matches the drawn text.
		Size textSize = Font.DEFAULT.sizeOfText(title, UIConstants.FONT_SIZE_LARGE, 1.0f);
		mTitleLabelView.setFontSize(UIConstants.FONT_SIZE_LARGE);
		// A null title, or one equal to the label's current text, leaves the frame, text and any
		// running animation as they are.
		if (title != null && !title.equals(mTitleLabelView.getText())) {
			// The label is centred when its current frame width is 0 or the title area is at least
			// the new text width; otherwise it is left-aligned and scrolled.
			if (mTitleLabelView.getFrame().width() == 0.0f || mTitleAreaView.getFrame().width() >= textSize.width()) {
				// Centred example: area 280 wide and text 200 wide give x = (280 − 200) / 2 = 40;
				// y centres the text within the header's height.
				Rect titleLabelRect = new Rect((mTitleAreaView.getFrame().width() - textSize.width()) / 2.0f, (this.getFrame().height() - textSize.height()) / 2.0f, textSize.width(), textSize.height());
				mTitleLabelView.setFrame(titleLabelRect);
				// An earlier overlong title's scroll animation stops.
				mTitleLabelView.getLayer().removeAnimationFor(Layer.transformProperty.getName());
			} else {

				// Left-aligned at x 0 and as wide as the text, so it extends past the clipped
				// area's right edge.
				Rect titleLabelRect = new Rect(0.0f, (this.getFrame().height() - textSize.height()) / 2.0f, textSize.width(), textSize.height());
				mTitleLabelView.setFrame(titleLabelRect);

				// 表示領域に収まらない場合は左右にスクロールさせる
				float distance = textSize.width() - mTitleAreaView.getFrame().width();
				// Example: text 400 and area 280 give distance 120. The label moves between
				// translation −120, where its right end meets the area's right edge, and 0,
				// alternating without end over 240 / FONT_SIZE_LARGE per pass.
				BasicAnimationBuilder<Transform> transformAnimationBuilder = Layer.transformProperty.basicAnimationBuilder();
				transformAnimationBuilder.fromValue(Transform.createTranslation(-1.0f * distance, 0.0f));
				transformAnimationBuilder.toValue(Transform.createTranslation(0.0f, 0.0f));
				transformAnimationBuilder.duration((distance * 2) / UIConstants.FONT_SIZE_LARGE);
				transformAnimationBuilder.repeatCount(Float.POSITIVE_INFINITY);
				transformAnimationBuilder.direction(Direction.ALTERNATE_REVERSE);
				transformAnimationBuilder.timingFunction(TimingFunction.EASE_IN_OUT);
				BasicAnimation transformAnimation = transformAnimationBuilder.build();
				mTitleLabelView.getLayer().addAnimation(transformAnimation);
			}
			// The text is set last, so the comparison above is made against the previous title.
			mTitleLabelView.setText(title);

		}
	}

	public Image snapshot() {
		// The image has the header's size, and only the background and the title text are drawn
		// into it.
		Image image = new Image(this.getFrame().width(), this.getFrame().height(), 1.0f, false);

		Context2D context = image.getContext2D();
		context.drawImage(mBackgroundImageView.getImage(), mBackgroundImageView.getFrame().x(), mBackgroundImageView.getFrame().y(), mBackgroundImageView.getFrame().width(), mBackgroundImageView.getFrame().height());
		context.setTextSize(mTitleLabelView.getFontSize());
		context.setTextBaseline(TextBaseline.TOP);
		context.setFillStyle(mTitleLabelView.getTextColor());

		float x = 0;
		Size textSize = Font.DEFAULT.sizeOfText(mTitleLabelView.getText(), mTitleLabelView.getFontSize(), 1.0f);

		
		// The comparison is against the whole header's width, not the title area's. Text wider
		// than the header starts at 0; otherwise it is centred from the label frame's width, e.g.
		// header 480 and label 200 give x 140, which is also where the title area centres it (100
		// + 40).
		if (this.getFrame().width() < textSize.width()) {
			x = 0;
		} else {
			x = (this.getFrame().width() - mTitleLabelView.getFrame().width()) / 2.0f;
		}

		// y centres the measured text height within the header, matching the label's frame in
		// setTitle.
		context.fillText(mTitleLabelView.getText(), x, (this.getFrame().height() - textSize.height()) / 2.0f);

		return image;
	}

	/**
	 * タイトルラベルを取得する
	 * @return
	 */
	public Label getTitleLabelView() {
		// Returns the live label; changes made through it skip setTitle's sizing and scroll
		// handling.
		return mTitleLabelView;
	}
}
