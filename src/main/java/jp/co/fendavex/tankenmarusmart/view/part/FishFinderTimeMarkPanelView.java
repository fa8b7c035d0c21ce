/*
 * Keeps a scrolling strip of time marks, one vertical stripe per received message. Stripes live in
 * an offscreen image twice the view's width, shown through a clipping ImageView. update shifts
 * that image left and paints the newest stripe at its right edge, while updateAll repaints from a
 * list, placing the newest stripe first and moving leftward. A stripe's colour depends on whether
 * its timestamp falls in the same half-minute as the first message drawn, so bands alternate every
 * 30 seconds. setBackgroundColor must be called before any drawing, because drawLine reads the
 * stored colour on every path.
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
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController;

/**
 * タイムマークパネルView
 *
 */
public class FishFinderTimeMarkPanelView extends View {

    /** 高さ */
    public static final float HEIGHT = 5f;

    /** 最初の描画の時の時間（秒・60秒以内の値） */
    private int mFirstTime = -1;

    /** 背景色 */
    private FishFinderViewController.BACKGROUND_COLOR mBackgroundColor;

    /** タイムマーク表示用画像 */
    private Image mTimeMarkImage;
    private ImageView mTimeMarkImageView;

    /**
     * コンストラクタ
     * @param frame
     */
    public FishFinderTimeMarkPanelView(Rect frame) {
        super(frame);

        // タイムマーク作成
        mTimeMarkImage = new Image(frame.width() * 2f, frame.height(), Screen.getMainScreen().getScale(), false);
        Rect timeMarkImageRect = Rect.create(0f, 0f, frame.width(), frame.height());
        mTimeMarkImageView = new ImageView(timeMarkImageRect, mTimeMarkImage);
        mTimeMarkImageView.setContentMode(Gravity.RESIZE);
        mTimeMarkImageView.setClipsToBounds(true);
        mTimeMarkImageView.setAutoresizingMask(24);
        addSubview(mTimeMarkImageView);
    }

    /**
     * メッセージを受信した時にアップデートします。
     *
     * @param model
     */
    public void update(ScreenEchoMessageInfo model) {
        // コンテキストを取得
        Context2D ctx = mTimeMarkImage.getContext2D();

        // 今まで表示されていたものをずらす
        ctx.drawImage(mTimeMarkImage, model.getSpeed() * -2f, 0f);

        // 今受信したものを右端に描画
        drawLine(ctx, model, 0f);

        // ストロークさせる
        ctx.stroke();

    }

    /**
     * 一括更新します。
     *
     * @param models
     */
    public void updateAll(List<ScreenEchoMessageInfo> models) {
        // コンテキストを取得
        Context2D ctx = mTimeMarkImage.getContext2D();

        if ((models != null) && (models.size() > 0)) {
            // 新しいものから右端に描画
            float x = 0f;
            // The list runs oldest first, so walking back from its end puts the newest stripe at
            // the right edge and each older one speed*2 further left.
            for (int i = models.size() - 1; i >= 0; i--) {
                // 表示させるかチェック(表示領域外の場合は描画を中止する)
                ScreenEchoMessageInfo model = models.get(i);
                drawLine(ctx, model, x);
                x -= model.getSpeed() * 2f;
                // Stops once the offset passes the image's full width to the left, where further
                // stripes would fall outside the image.
                if (x < mTimeMarkImage.getWidth() * -1f) {
                    break;
                }
            }
        }

        // ストロークさせる
        ctx.stroke();
    }

    /**
     * 背景色を設定します。
     *
     * @param backgroundColor
     * @param models
     */
    public void setBackgroundColor(FishFinderViewController.BACKGROUND_COLOR backgroundColor,
            List<ScreenEchoMessageInfo> models) {
        mBackgroundColor = backgroundColor;
        // Stripes take either the background colour or a contrast colour, so a new background
        // needs every stripe redrawn from the list.
        setBackgroundColor(mBackgroundColor.getColor());

        // タイムマークの色を全て変更したいので再度更新する
        updateAll(models);
    }

    /**
     * 削除
     */
    public void delete() {
        Context2D ctx = mTimeMarkImage.getContext2D();
        // Only the pixels are cleared; mFirstTime keeps its value, so the band phase stays the
        // same after clearing.
        ctx.clearRect(0f, 0f, mTimeMarkImage.getWidth(), mTimeMarkImage.getHeight());
    }

    /**
     * スナップショットを作成します。
     *
     * @return
     */
    public Image snapshot() {
        Image image = new Image(getFrame().width(), getFrame().height(), 1f, false);
        Context2D context = image.getContext2D();
        // タイムマーク画像を合成
        if (mTimeMarkImage != null) {
            // Scales the offscreen image into the image view's frame in a new scale-1 image.
            context.drawImage(mTimeMarkImage, mTimeMarkImageView.getFrame().x(), mTimeMarkImageView.getFrame().y(),
                    mTimeMarkImageView.getFrame().width(), mTimeMarkImageView.getFrame().height());
        }
        return image;
    }

    /**
     * 線を描画します。
     *
     * @param ctx
     * @param model
     * @param x
     */
    private void drawLine(Context2D ctx, ScreenEchoMessageInfo model, float x) {
        // ※msの部分は切り捨て
        int time = (int)((model.getTime() / 1000l) % 60l);
        // The first stripe ever drawn fixes the reference half-minute for all later ones.
        if (mFirstTime == -1) {
            mFirstTime = time;
        }

        // 最初の時（秒）が30未満かつ現在の時（秒）が30未満の場合、または、最初の時（秒）が30以上かつ現在の時（秒）が30以上の場合
        Color color;
        // A stripe in the same half-minute as the first gets a contrasting colour: black on white,
        // and white on blue or black. Any other background uses its own colour, as do stripes in
        // the other half. For example, if the first message was at 12 s, a stripe at 45 s matches
        // the background.
        if (((mFirstTime < 30) && (time < 30)) || ((mFirstTime >= 30) && (time >= 30))) {
            // 背景色に対して見える色
            if (mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.WHITE) {
                // 黒を描画
                color = Color.create(0f, 0f, 0f);
            } else if (mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLUE) {
                // 白を描画
                color = Color.create(1f, 1f, 1f);
            } else if (mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLACK) {
                color = Color.create(1f, 1f, 1f);
            } else {
                color = mBackgroundColor.getColor();
            }
        } else {
            // 背景色と同じ
            color = mBackgroundColor.getColor();
        }
        ctx.setFillStyle(color);
        // With x = 0 the stripe fills the rightmost speed*2 pixels; a negative x shifts it left by
        // that amount.
        ctx.fillRect(mTimeMarkImage.getWidth() + x - (model.getSpeed() * 2f), 0f, model.getSpeed() * 2f, mTimeMarkImage.getHeight());
    }
}
