/*
 * Shows the current depth as one bold, left-aligned, outlined label. update turns an echo entry
 * into text, setBackgroundColor picks text and outline colours to contrast with the screen
 * background, and snapshot renders just that label into an image.
 */
package jp.co.fendavex.tankenmarusmart.view.part;

import appfront.device.Device;
import appfront.device.SystemType;
import appfront.graphics.Context2D;
import appfront.graphics.Font;
import appfront.graphics.FontWeight;
import appfront.graphics.Image;
import appfront.layer.TextAlignmentMode;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.ui.View;

import jp.co.fendavex.tankenmarusmart.view.component.OutlineLabel;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController;

/**
 * 深度表示パネルビュークラス
 */
public class FishFinderDepthPanelView extends View {
    /** フォントサイズ */
    public static final float FONT_SIZE = (Device.currentDevice().getSystemType() != SystemType.IOS) ? 80f : 70f;
    /** フォント高さ */
    public static final float HEIGHT = FishFinderDepthPanelView.FONT_SIZE + 10f;

    /** 文字領域 */
    private OutlineLabel mLabelView = null;

    /**
     * コンストラクタ
     * @param frame 表示領域
     */
    public FishFinderDepthPanelView(Rect frame) {
        super(frame);

        // The label covers the whole frame, placed at the view's own origin rather than at the
        // frame's position.
        Rect labelRect = Rect.create(0, 0, frame.width(), frame.height());
        this.mLabelView = new OutlineLabel(labelRect, "");
        // FONT_SIZE is 80 on every system except iOS, where it is 70; HEIGHT adds 10 to it.
        this.mLabelView.setFontSize(FONT_SIZE);
        this.mLabelView.setTextAlignment(TextAlignmentMode.LEFT);
        this.mLabelView.setFont(new Font(Font.DEFAULT.getFamily(), FontWeight.BOLD));
        super.addSubview(this.mLabelView);
    }

    /**
     * 描画
     * @param entry パラメータ
     */
    public void update(ScreenEchoMessageInfo entry) {
        // The sign test reads the depth from the echo command, while the text uses the entry's own
        // depth; zero or a negative value shows the unknown-depth string instead of a number.
        if (0.0 < entry.getEcho().getDepth()) {
            double depth = entry.getDepth();

            String depthText = this.getDepth(depth);
            this.mLabelView.setText(depthText);

        } else {
            this.mLabelView.setText(ResourceManager.STRING.FISHFINDER_DEPTH_UNKNOWN.getString());
        }
    }

    /**
     * 深度文字列取得
     */
    private String getDepth(double depth) {
        String depthTemp;
        // Depths of 100 or more become whole numbers, for example 123.6 gives "124"; shallower
        // depths keep one decimal.
        if (100.0 <= depth) {
            depthTemp = String.valueOf(Math.round(depth));
            int p = depthTemp.indexOf('.');
            if (p != -1) {
                depthTemp = depthTemp.substring(0, p);
            }
        } else {
            // Rounds to the nearest tenth: 12.345 gives 123 / 10.0 = 12.3, shown as "12.3";
            // cutting one digit after the point keeps that form, and text without a point gets
            // ".0" appended.
            depthTemp = String.valueOf(Math.round(depth * 10) / 10.0);
            int p = depthTemp.indexOf('.');
            if (p != -1) {
                depthTemp = depthTemp.substring(0, p + 2);
            } else {
                depthTemp = depthTemp + ".0";
            }
        }

        return depthTemp;
    }
    /**
     * 画像取得
     */
    public Image snapshot() {
        // The image matches the frame size at scale 1.0, and only the label's own drawing goes
        // into it.
        Image snapshot = new Image(this.getFrame().width(), this.getFrame().height(), 1.0f, false);
        Context2D ctx = snapshot.getContext2D();

        this.mLabelView.drawView(ctx);

        return snapshot;
    }
    /**
     * 背景色設定
     */
    public void setBackgroundColor(FishFinderViewController.BACKGROUND_COLOR backgroundColor) {
        Color mainColor;
        Color outLineColor;
        // A white background gets black text with a white outline; blue and black get white text
        // with a black outline.
        if (backgroundColor == FishFinderViewController.BACKGROUND_COLOR.WHITE) {
            mainColor = Color.create(0.0f, 0.0f, 0.0f);
            outLineColor = Color.create(1.0f, 1.0f, 1.0f);

        } else if (backgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLUE) {
            mainColor = Color.create(1.0f, 1.0f, 1.0f);
            outLineColor = Color.create(0.0f, 0.0f, 0.0f);

        } else if (backgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLACK) {
            mainColor = Color.create(1.0f, 1.0f, 1.0f);
            outLineColor = Color.create(0.0f, 0.0f, 0.0f);
        } else {
            // Any other value, including null, makes both text and outline transparent.
            mainColor = Color.TRANSPARENT;
            outLineColor = Color.TRANSPARENT;
        }
        this.mLabelView.setFontColor(mainColor);
        this.mLabelView.setOutLineColor(outLineColor);
    }
}
