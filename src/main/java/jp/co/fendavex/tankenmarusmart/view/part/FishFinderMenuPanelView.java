/*
 * Builds a menu strip that holds up to four equal slots on a stretched background: a record
 * button, an image-save button, a camera button and a counter button. Each setter adds one of
 * these, using the same slot-width formula and its own slot index from 0 to 3. The first three
 * setters also add a thin white divider after their button. The record-mode methods and
 * setRecordingButtonEnabled work on the button made by setRecordButton, and updateCounter works on
 * the label made by setCounterUpButton, so those setters must run first. The camera and counter
 * buttons tell a tap from a one-second long press, while the other two report only a release
 * inside.
 */
package jp.co.fendavex.tankenmarusmart.view.part;

import appfront.event.Event;
import appfront.executor.Executor;
import appfront.graphics.Font;
import appfront.layer.TextAlignmentMode;
import appfront.math.Color;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.math.Size;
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
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

/**
 * FishFinderのメニュー
 */
public class FishFinderMenuPanelView extends View {

    /**
     * Equals BUTTON_HEIGHT plus MARGIN above and below (80 + 5 + 5), which fits the buttons placed
     * at y = MARGIN.
     */
    public static final float HEIGHT = 90.0f;

    /** ボタン高さ */
    private static final float BUTTON_HEIGHT = 80.0f;

    /** 外周マージン */
    private static final float MARGIN = 5.0f;

    /** 魚探記録ボタン */
    private Button mRecordButtonView;

    /** カウンターラベル */
    private Label mCounterLabelView;

    /**
     * コンストラクタ.
     * 
     * @param frame フレーム
     */
    public FishFinderMenuPanelView(Rect frame) {
        super(frame);

        // 背景画像
        Rect backgroundImageRect = Rect.create(0.0f, 0.0f, frame.width(), frame.height());
        // The background covers the whole frame with a resizable image, so it stretches to the
        // panel size.
        ImageView backgroundImageView = new ImageView(backgroundImageRect, ResourceManager.IMAGE.MENU_BACKGROUND
                .getResizableImage());
        backgroundImageView.setAutoresizingMask(2);
        addSubview(backgroundImageView);
    }

    /**
     * 記録状態に変更する.
     */
    public void startRecordMode() {
        // The field is only assigned in setRecordButton, so before that call the title change is
        // skipped.
        if (mRecordButtonView != null) {
            // The title changes only for the NORMAL state, and endRecordMode restores the start
            // title that setRecordButton first sets.
            mRecordButtonView.setTitleForState(ResourceManager.STRING.FISHFINDER_RECORD_END.getString(),
                    ControlState.NORMAL);
        }
    }

    /**
     * 記録状態を終了する.
     */
    public void endRecordMode() {
        if (mRecordButtonView != null) {
            mRecordButtonView.setTitleForState(ResourceManager.STRING.FISHFINDER_RECORD_START.getString(),
                    ControlState.NORMAL);
        }
    }

    /**
     * カウンターを更新する.
     */
    public void updateCounter() {
        // The label exists only after setCounterUpButton, and the value is read from
        // PreferencesManager on each call rather than kept here.
        if (mCounterLabelView != null) {
            int counter = PreferencesManager.getInstance().getCounter();
            mCounterLabelView.setText(String.valueOf(counter));
        }
    }

    /**
     * ボタンのクリックリスナー引数付きを設定する.
     * 
     * @param listener クリックリスナー
     */
    public void setRecordButton(final OnClickListener listener) {

        /*
         * <--MARGIN-->●BUTTON_WIDTH==MARGIN==BUTTON_WIDTH==MARGIN==BUTTON_WIDTH==MARGIN==BUTTON_WIDTH●<--MARGIN-->
         */
        final float BUTTON_WIDTH = (getFrame().width() - MARGIN * 1.0f) / 4.0f - MARGIN * 1.0f;

        // 魚探記録
        Rect recordButtonRect = Rect.create(MARGIN * 1.0f + (BUTTON_WIDTH + MARGIN * 1.0f) * 0.0f, MARGIN,
                BUTTON_WIDTH, BUTTON_HEIGHT);
        // The width formula splits the frame minus one margin into four and takes one margin off
        // each slot. For example, a 405-wide frame gives (405 - 5) / 4 - 5 = 95, so slot 0 starts
        // at x = 5 and slot 3 at 5 + 100 * 3 = 305, ending at 400 with 5 left on the right.
        // Calling this setter again adds another button, and the field then refers to the newest
        // one.
        mRecordButtonView = new Button(recordButtonRect);
        mRecordButtonView.setTitleColorForState(UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);
        mRecordButtonView.getTitleLabel().setTextAlignment(TextAlignmentMode.CENTER);
        mRecordButtonView.setTitleForState(ResourceManager.STRING.FISHFINDER_RECORD_START.getString(),
                ControlState.NORMAL);
        mRecordButtonView.setTitleEdgeInsets(EdgeInsets.create(6.0f, 0.0f, 0.0f, 0.0f));
        // The HIGHLIGHTED background gives the pressed look while touched, and the listener below
        // clears that state when a press ends without a click.
        mRecordButtonView.setBackgroundImageForState(ResourceManager.IMAGE.MENU_BUTTON_BACKGROUND_NORMAL
                .getResizableImage(), ControlState.NORMAL);
        mRecordButtonView.setBackgroundImageForState(ResourceManager.IMAGE.MENU_BUTTON_BACKGROUND_PRESS
                .getResizableImage(), ControlState.HIGHLIGHTED);
        mRecordButtonView.setImageForState(ResourceManager.IMAGE.ICON_RECORD.getImage(), ControlState.NORMAL);
        // The icon is placed above the title, with top insets of 8 for the image and 6 for the
        // title inside the 80-high button.
        mRecordButtonView.setImagePosition(ControlImagePosition.ABOVE);
        mRecordButtonView.setImageEdgeInsets(EdgeInsets.create(8.0f, 0.0f, 0.0f, 0.0f));
        addSubview(mRecordButtonView);

        // 境界線
        Rect lineRect = Rect.create(recordButtonRect.maxX() + MARGIN * 0.4f, 5.0f, MARGIN * 0.2f, BUTTON_HEIGHT);
        // The divider is 1 wide (0.2 × MARGIN) and starts 2 (0.4 × MARGIN) past the button's right
        // edge, which centres it in the 5-wide gap before the next slot.
        View lineView = new View(lineRect);
        lineView.setBackgroundColor(Color.OPAQUE_WHITE);
        lineView.setAutoresizingMask(42);
        addSubview(lineView);

        // リスナーを設定
        mRecordButtonView.addTarget(new ControlTarget() {
            @Override
            public void action(Control target, ControlEvent controlEvent, Event event) {
                // Only a release inside reports a click. A release outside or a cancel just clears
                // the highlight so the button does not keep its pressed background.
                if (controlEvent == ControlEvent.POINTER_UP_INSIDE) {
                    listener.onClick(mRecordButtonView);
                } else {
                    mRecordButtonView.setHighlighted(false);
                }
            }
        }, ControlEvent.POINTER_UP_INSIDE, ControlEvent.POINTER_UP_OUTSIDE, ControlEvent.POINTER_CANCEL);
    }

    /**
     * ボタンのクリックリスナー引数付きを設定する.
     * 
     * @param listener クリックリスナー
     */
    public void setImageSaveButton(final OnClickListener listener) {

        /*
         * <--MARGIN-->●BUTTON_WIDTH==MARGIN==BUTTON_WIDTH==MARGIN==BUTTON_WIDTH==MARGIN==BUTTON_WIDTH●<--MARGIN-->
         */
        final float BUTTON_WIDTH = (getFrame().width() - MARGIN * 1.0f) / 4.0f - MARGIN * 1.0f;

        // スクリーンショット画像保存
        Rect imageSaveButtonRect = Rect.create(MARGIN * 1.0f + (BUTTON_WIDTH + MARGIN * 1.0f) * 1.0f, MARGIN,
                BUTTON_WIDTH, BUTTON_HEIGHT);
        // Slot index 1, styled like the record button. The button is held only in this local
        // variable, which the listener captures to pass back in onClick.
        final Button imageSaveButtonView = new Button(imageSaveButtonRect);
        imageSaveButtonView.setTitleColorForState(UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);
        imageSaveButtonView.getTitleLabel().setTextAlignment(TextAlignmentMode.CENTER);
        imageSaveButtonView.setTitleForState(ResourceManager.STRING.FISHFINDER_IMAGE_SAVE.getString(),
                ControlState.NORMAL);
        imageSaveButtonView.setTitleEdgeInsets(EdgeInsets.create(6.0f, 0.0f, 0.0f, 0.0f));
        imageSaveButtonView.setBackgroundImageForState(ResourceManager.IMAGE.MENU_BUTTON_BACKGROUND_NORMAL
                .getResizableImage(), ControlState.NORMAL);
        imageSaveButtonView.setBackgroundImageForState(ResourceManager.IMAGE.MENU_BUTTON_BACKGROUND_PRESS
                .getResizableImage(), ControlState.HIGHLIGHTED);
        imageSaveButtonView.setImageForState(ResourceManager.IMAGE.ICON_SNAPSHOT.getImage(), ControlState.NORMAL);
        imageSaveButtonView.setImagePosition(ControlImagePosition.ABOVE);
        imageSaveButtonView.setImageEdgeInsets(EdgeInsets.create(8.0f, 0.0f, 0.0f, 0.0f));
        addSubview(imageSaveButtonView);

        // 境界線
        Rect lineRect = Rect
                .create(imageSaveButtonRect.maxX() + MARGIN * 0.4f, MARGIN, MARGIN * 0.2f, BUTTON_HEIGHT);
        View lineView = new View(lineRect);
        lineView.setBackgroundColor(Color.OPAQUE_WHITE);
        lineView.setAutoresizingMask(42);
        addSubview(lineView);

        // リスナーを設定　イベント引数を付けて返す
        imageSaveButtonView.addTarget(new ControlTarget() {
            @Override
            public void action(Control target, ControlEvent controlEvent, Event event) {
                // Same rule as the record button: a click only on a release inside, otherwise the
                // highlight is cleared.
                if (controlEvent == ControlEvent.POINTER_UP_INSIDE) {
                    listener.onClick(imageSaveButtonView);
                } else {
                    imageSaveButtonView.setHighlighted(false);
                }
            }
        }, ControlEvent.POINTER_UP_INSIDE, ControlEvent.POINTER_UP_OUTSIDE, ControlEvent.POINTER_CANCEL);
    }

    /**
     * ボタンのクリックリスナー引数付きを設定する.
     * 
     * @param listener クリックリスナー
     */
    public void setCameraButton(final OnClickListener listener) {

        /*
         * <--MARGIN-->●BUTTON_WIDTH==MARGIN==BUTTON_WIDTH==MARGIN==BUTTON_WIDTH==MARGIN==BUTTON_WIDTH●<--MARGIN-->
         */
        final float BUTTON_WIDTH = (getFrame().width() - MARGIN * 1.0f) / 4.0f - MARGIN * 1.0f;

        // 動画カメラ
        Rect cameraButtonRect = Rect.create(MARGIN * 1.0f + (BUTTON_WIDTH + MARGIN * 1.0f) * 2.0f, MARGIN,
                BUTTON_WIDTH, BUTTON_HEIGHT);
        // Slot index 2, the last slot that gets a divider after it.
        final Button cameraButtonView = new Button(cameraButtonRect);
        cameraButtonView.getTitleLabel().setTextAlignment(TextAlignmentMode.CENTER);
        cameraButtonView.setTitleColorForState(UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);
        cameraButtonView.setTitleForState(ResourceManager.STRING.FISHFINDER_CAMERA.getString(), ControlState.NORMAL);
        cameraButtonView.setTitleEdgeInsets(EdgeInsets.create(6.0f, 0.0f, 0.0f, 0.0f));
        cameraButtonView.setBackgroundImageForState(ResourceManager.IMAGE.MENU_BUTTON_BACKGROUND_NORMAL
                .getResizableImage(), ControlState.NORMAL);
        cameraButtonView.setBackgroundImageForState(ResourceManager.IMAGE.MENU_BUTTON_BACKGROUND_PRESS
                .getResizableImage(), ControlState.HIGHLIGHTED);
        cameraButtonView.setImageForState(ResourceManager.IMAGE.ICON_CAMERA.getImage(), ControlState.NORMAL);
        cameraButtonView.setImagePosition(ControlImagePosition.ABOVE);
        cameraButtonView.setImageEdgeInsets(EdgeInsets.create(8.0f, 0.0f, 0.0f, 0.0f));
        addSubview(cameraButtonView);

        // 境界線
        Rect lineRect = Rect.create(cameraButtonRect.maxX() + MARGIN * 0.4f, MARGIN, MARGIN * 0.2f, BUTTON_HEIGHT);
        View lineView = new View(lineRect);
        lineView.setBackgroundColor(Color.OPAQUE_WHITE);
        lineView.setAutoresizingMask(42);
        addSubview(lineView);

        // リスナーを設定　イベント引数を付けて返す
        cameraButtonView.addTarget(new ControlTarget() {

            // Runs one second after a press begins. It reports a long tap only if this press has
            // not already produced a callback and the panel is neither hidden nor fully
            // transparent. It clears the highlight in every case.
            private Runnable mLongTapTask = new Runnable() {
                @Override
                public void run() {
                    if (!mEventFlag && !FishFinderMenuPanelView.this.isHidden()
                            && FishFinderMenuPanelView.this.getAlpha() != 0) {
                        mEventFlag = true;
                        listener.onLongTap(cameraButtonView);
                    }
                    cameraButtonView.setHighlighted(false);
                }
            };

            // Set once this press has produced onClick or onLongTap, so each press yields at most
            // one of them. It is reset on every POINTER_DOWN and belongs to this target alone.
            private boolean mEventFlag;

            @Override
            public void action(Control target, ControlEvent controlEvent, Event event) {
                // The listener is registered for all pointer events, but only down, release
                // inside, drag outside and cancel are handled. Every other event falls through
                // unchanged.
                if (controlEvent == ControlEvent.POINTER_DOWN) {
                    mEventFlag = false;
                    // 長押し処理
                    Executor.uiExecutor().execute(mLongTapTask, 1.0);
                } else if (controlEvent == ControlEvent.POINTER_UP_INSIDE) {
                    // If the long-tap task has already fired, the release is ignored so a long
                    // press does not also count as a click. Otherwise the pending task is
                    // cancelled before the click is reported.
                    if (!mEventFlag) {
                        Executor.uiExecutor().cancelExecution(mLongTapTask, true);
                        mEventFlag = true;
                        listener.onClick(cameraButtonView);

                    }
                } else if (controlEvent == ControlEvent.POINTER_DRAG_OUTSIDE
                        || controlEvent == ControlEvent.POINTER_CANCEL) {
                    // Moving off the button or a cancelled touch drops the pending long tap. The
                    // flag stays false, so a later release inside can still report a click.
                    Executor.uiExecutor().cancelExecution(mLongTapTask, true);
                }
            }
        }, ControlEvent.ALL_POINTER_EVENTS);
    }

    /**
     * ボタンのクリックリスナー引数付きを設定する.
     * 
     * @param listener クリックリスナー
     */
    public void setCounterUpButton(final OnClickListener listener) {

        /*
         * <--MARGIN-->●BUTTON_WIDTH==MARGIN==BUTTON_WIDTH==MARGIN==BUTTON_WIDTH==MARGIN==BUTTON_WIDTH●<--MARGIN-->
         */
        final float BUTTON_WIDTH = (getFrame().width() - MARGIN * 1.0f) / 4.0f - MARGIN * 1.0f;

        // 魚種カウンターラベルボタン
        Rect counterUpButtonRect = Rect.create(MARGIN * 1.0f + (BUTTON_WIDTH + MARGIN) * 3.0f, MARGIN, BUTTON_WIDTH,
                BUTTON_HEIGHT);
        // The lower half of slot 3: y = 45 is MARGIN plus half of BUTTON_HEIGHT (5 + 40), with a
        // height of 40.
        Rect labelButtonRect = Rect.create(MARGIN * 1.0f + (BUTTON_WIDTH + MARGIN) * 3.0f, 45.0f, BUTTON_WIDTH,
                BUTTON_HEIGHT * 0.5f);
        // This button gets no target, so it only shows the icon to the left of the title. The
        // leading space in the title separates the two.
        Button labelButtonView = new Button(labelButtonRect);
        labelButtonView.getTitleLabel().setTextAlignment(TextAlignmentMode.CENTER);
        labelButtonView.setTitleColorForState(UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);
        labelButtonView.setTitleForState(" " + ResourceManager.STRING.FISHFINDER_COUNTER_UP.getString(),
                ControlState.NORMAL);
        labelButtonView.setImageForState(ResourceManager.IMAGE.ICON_COUNTER_UP.getImage(), ControlState.NORMAL);
        labelButtonView.setImagePosition(ControlImagePosition.LEFT);
        addSubview(labelButtonView);

        // Covers the full 80-high slot 3 with the press backgrounds. It is the only control here
        // wired to the listener, and no divider follows the last slot.
        final Button counterUpButtonView = new Button(counterUpButtonRect);
        counterUpButtonView.getTitleLabel().setTextAlignment(TextAlignmentMode.CENTER);
        counterUpButtonView.setTitleColorForState(UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);
        counterUpButtonView.setBackgroundImageForState(ResourceManager.IMAGE.MENU_BUTTON_BACKGROUND_NORMAL
                .getResizableImage(), ControlState.NORMAL);
        counterUpButtonView.setBackgroundImageForState(ResourceManager.IMAGE.MENU_BUTTON_BACKGROUND_PRESS
                .getResizableImage(), ControlState.HIGHLIGHTED);
        addSubview(counterUpButtonView);

        // カウンターラベル
        Size counterTextSize = Font.DEFAULT.sizeOfText("a", UIConstants.FONT_SIZE_LARGE, 1.0f);
        // Centres one line of large text in the upper half of the button. For example, with a text
        // height of 20, (80 / 2 - 20) / 2 = 10, so the label sits at y = 5 + 10 = 15.
        float labelY = (counterUpButtonRect.height() / 2.0f - counterTextSize.height()) / 2.0f;
        // The coordinates are relative to counterUpButtonView, since the label is added as its
        // subview, and the width leaves MARGIN on each side.
        Rect counterLabelRect = Rect.create(MARGIN, MARGIN + labelY, counterUpButtonRect.width() - MARGIN * 2.0f,
                counterTextSize.height());
        // Once this field is assigned, updateCounter fills in the stored count, which the call
        // below does straight away.
        mCounterLabelView = new Label(counterLabelRect, "");
        mCounterLabelView.setTextColor(UIConstants.FONT_COLOR_BUTTON);
        mCounterLabelView.setFontSize(UIConstants.FONT_SIZE_LARGE);
        mCounterLabelView.setTextAlignment(TextAlignmentMode.CENTER);
        counterUpButtonView.addSubview(mCounterLabelView);

        // カウンターの更新
        updateCounter();

        // リスナーを設定　イベント引数を付けて返す
        counterUpButtonView.addTarget(new ControlTarget() {

            // Same tap and long-press logic as the camera button, with its own task and flag, so
            // the two buttons never share press state.
            private Runnable mLongTapTask = new Runnable() {
                @Override
                public void run() {
                    if (!mEventFlag && !FishFinderMenuPanelView.this.isHidden()
                            && FishFinderMenuPanelView.this.getAlpha() != 0) {
                        mEventFlag = true;
                        listener.onLongTap(counterUpButtonView);
                    }
                    counterUpButtonView.setHighlighted(false);
                }
            };

            private boolean mEventFlag;

            @Override
            public void action(Control target, ControlEvent controlEvent, Event event) {
                if (controlEvent == ControlEvent.POINTER_DOWN) {
                    mEventFlag = false;
                    // 長押し処理
                    Executor.uiExecutor().execute(mLongTapTask, 1.0);
                } else if (controlEvent == ControlEvent.POINTER_UP_INSIDE) {
                    if (!mEventFlag) {
                        Executor.uiExecutor().cancelExecution(mLongTapTask, true);
                        mEventFlag = true;
                        listener.onClick(counterUpButtonView);

                    }
                } else if (controlEvent == ControlEvent.POINTER_DRAG_OUTSIDE
                        || controlEvent == ControlEvent.POINTER_CANCEL) {
                    Executor.uiExecutor().cancelExecution(mLongTapTask, true);
                }
            }
        }, ControlEvent.ALL_POINTER_EVENTS);
    }

    /**
     * 魚探記録ボタンの有効無効を変更する.
     * 
     * @param enabled true：有効
     */
    public void setRecordingButtonEnabled(boolean enabled) {
        // There is no null check here, so setRecordButton must have been called first.
        mRecordButtonView.setEnabled(enabled);
    }

    /**
     * クリックリスナークラス.
     */
    public interface OnClickListener {
        /**
         * Called by all four buttons when a press is released inside without a long tap.
         */
        public void onClick(View view);

        /**
         * Only the camera and counter buttons call this, one second into a press.
         */
        public void onLongTap(View view);
    }
}
