/*
 * Shows a single ResourceManager.STRING message centred in an outlined label with the dialog
 * background colour, and hides the label when the message is BLANK. It can also hide the label
 * again after a delay and then notify a listener. getMessage returns the last non-null message
 * passed in. setBackgroundColor picks the text and outline colours for the fish-finder background,
 * and snapshot renders the visible label into an image.
 */
package jp.co.fendavex.tankenmarusmart.view.part;

import appfront.device.Device;
import appfront.device.SystemType;
import appfront.executor.Executor;
import appfront.graphics.Context2D;
import appfront.graphics.Font;
import appfront.graphics.Image;
import appfront.layer.TextAlignmentMode;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.ui.View;

import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.component.OutlineLabel;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController;

/**
 * FishFinderのメニュー上のメッセージパネル.
 * 
 */
public class FishFinderMessagePanelView extends View {

    public static final float HEIGHT = 150.0f;
    /**
     * 14 on iOS and 18 elsewhere. update measures text with the same size, so the label box scales
     * with it.
     */
    public static final float FONT_SIZE = Device.currentDevice().getSystemType() != SystemType.IOS ? 18 : 14;
    /**
     * Passed as the delay to the UI executor in update, and the update javadoc gives this as two
     * seconds.
     */
    private static final double HIDDEN_TIME = 2.0f;

    /**
     * The last non-null message passed to update, starting as BLANK. It is stored even when that
     * message hides the label.
     */
    private ResourceManager.STRING mMessage;

    private OutlineLabel mLabelView;

    /**
     * コンストラクタ.
     * 
     * @param frame フレーム
     */
    public FishFinderMessagePanelView(Rect frame) {
        super(frame);

        Rect labelRect = Rect.create(0, 0, frame.width(), frame.height());
        // The label starts by filling the panel, but every non-blank update re-sizes it around the
        // text.
        mLabelView = new OutlineLabel(labelRect, "");
        mLabelView.setBackgroundColor(UIConstants.COLOR_DIALOG_BACKGROUND);
        mLabelView.setTextAlignment(TextAlignmentMode.CENTER);
        mLabelView.setFontSize(FONT_SIZE);
        addSubview(mLabelView);

        mMessage = ResourceManager.STRING.BLANK;
        // Starting with BLANK leaves the label hidden until the first real message.
        update(ResourceManager.STRING.BLANK, null);
    }

    /**
     * メッセージを更新する.
     * 
     * @param message メッセージ文字列
     * @param listener ２秒後に実行するアクション
     */
    public void update(ResourceManager.STRING message, final OnStateChangeListener listener) {
        // A null message is ignored entirely, leaving both the label and mMessage unchanged.
        if (message != null) {
            if (mMessage == null) {
                mMessage = ResourceManager.STRING.BLANK;
            }
            // 空文字は表示しない
            if (ResourceManager.STRING.BLANK.equals(message)) {
                mLabelView.setHidden(true);
            } else {
                // ラベルのサイズを設定
                String messageString = message.getString();
                // The box is 1.2 × the text width and 2 × the text height, centred in the panel.
                // For example, 100×20 text in a 300×150 panel gives the frame (90, 55, 120, 40).
                Size labelSize = Font.DEFAULT.sizeOfText(messageString, FONT_SIZE, 1.0f);
                Rect rect = Rect.create((getFrame().width() - labelSize.width() * 1.2f) / 2.0f,
                        (getFrame().height() - labelSize.height() * 2.0f) / 2.0f, labelSize.width() * 1.2f, labelSize
                                .height() * 2.0f);
                mLabelView.setFrame(rect);

                // ラベルのテキストとサイズを設定
                mLabelView.setText(messageString);
                mLabelView.setHidden(false);

                // Without a listener the message stays visible until the next update. With one,
                // the label is hidden after the delay and then onChange is called.
                if (listener != null) {
                    Executor.uiExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            mLabelView.setHidden(true);
                            listener.onChange();
                        }
                    }, HIDDEN_TIME);
                }
            }
            mMessage = message;
        }
    }

    /**
     * WHITE gives black text with a white outline, while BLUE and BLACK give white text with a
     * black outline. Any other value, including null, makes both colours transparent.
     */
    public void setBackgroundColor(FishFinderViewController.BACKGROUND_COLOR backgroundColor) {
        Color fontColor;
        Color outLineColor;
        if (backgroundColor == FishFinderViewController.BACKGROUND_COLOR.WHITE) {
            fontColor = Color.create(0, 0, 0);
            outLineColor = Color.create(1, 1, 1);
        } else if (backgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLUE) {
            fontColor = Color.create(1, 1, 1);
            outLineColor = Color.create(0, 0, 0);
        } else if (backgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLACK) {
            fontColor = Color.create(1, 1, 1);
            outLineColor = Color.create(0, 0, 0);
        } else {
            fontColor = Color.TRANSPARENT;
            outLineColor = Color.TRANSPARENT;
        }
        mLabelView.setFontColor(fontColor);
        mLabelView.setOutLineColor(outLineColor);
    }

    public ResourceManager.STRING getMessage() {
        return mMessage;
    }

    /**
     * Creates an image the size of the panel. When the label is visible, it fills the label's
     * frame with the label's background colour, then draws the label, rendered into its own image,
     * at that position. A hidden label leaves the image as created.
     */
    public Image snapshot() {
        Image image = new Image(getFrame().width(), getFrame().height(), 1, false);
        Context2D context = image.getContext2D();

        // 非表示の場合は、描画しない
        if (!mLabelView.isHidden()) {
            Image labelImage = new Image(mLabelView.getFrame().width(), mLabelView.getFrame().height(), 1, false);
            Context2D labelContext = labelImage.getContext2D();
            mLabelView.drawView(labelContext);

            context.setFillStyle(mLabelView.getBackgroundColor());
            context.fillRect(mLabelView.getFrame().x(), mLabelView.getFrame().y(), mLabelView.getFrame().width(),
                    mLabelView.getFrame().height());
            context.drawImage(labelImage, mLabelView.getFrame().x(), mLabelView.getFrame().y());
        }

        return image;
    }

    /**
     * 状態が変更になったことを通知するリスナー.
     */
    public interface OnStateChangeListener {
        /**
         * 状態が変わった
         */
        public void onChange();
    }
}
