/*
 * Draws a vertical depth ruler: a 50-pixel left strip holds the depth numbers, and a 30-pixel
 * right strip is filled with the background colour, with major and minor ticks along the boundary
 * between them. update stores the latest echo entry and setBackgroundColor stores the colour
 * scheme; both request a redraw, and drawView reads both fields, so a background colour must be
 * set before the first draw. updateFishAlarm adds timed fish icons as subviews at a given depth,
 * and checkFishMark removes visible icons older than one second. snapshot renders the ruler plus
 * every icon into an image.
 */
package jp.co.fendavex.tankenmarusmart.view.part;

import appfront.graphics.Context2D;
import appfront.graphics.Font;
import appfront.graphics.Image;
import appfront.graphics.TextAlign;
import appfront.graphics.TextBaseline;
import appfront.layer.Gravity;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.ui.ImageView;
import appfront.ui.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController;
import jp.co.fendavex.tankenmarusmart.view.util.LengthUtil;

/**
 * 深度目盛りパネルビュークラス
 */
public class FishFinderDepthScalePanelView extends View {
    /** 文字エリア幅 */
    static public final float WIDTH_LEFT = 50.0f;
    /** スケール幅 */
    static public final float WIDTH_RIGHT = 30.0f;

    /** 目盛線幅 */
    static private final float SCALE_LINE_WIDTH = 5.0f;
    /** 線太さ */
    static private final float LINE_SIZE = 2.0f;
    /** 縁取り線太さ */
    static private final float LINE_BACKGROUND_SIZE = 0.5f;
    /** 魚マーク表示時間(秒) */
    static private final double FISH_MARK_SHOW_TIME = 1;

    /** 直前のエコー受信情報 */
    private ScreenEchoMessageInfo mEchoInfo = null;
    /** 背景色 */
    private FishFinderViewController.BACKGROUND_COLOR mBackgroundColor = null;



    /**
     * コンストラクタ
     * @param frame 表示領域
     */
    public FishFinderDepthScalePanelView(Rect frame) {
        super(frame);
    }

    /**
     * 描画
     * @param ctx 描画可能クラス
     */
    @Override
    public void drawView(Context2D ctx) {
        // 背景色と線色
        Color lineColor;
        // lineColor paints the vertical line, ticks and numbers, and lineBackgroundColor paints
        // their outlines. White gives black on white, blue and black give white on black, and any
        // other value, including null, gives transparent.
        Color lineBackgroundColor;
        if (this.mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.WHITE) {
            lineColor = Color.create(0.0f, 0.0f, 0.0f);
            lineBackgroundColor = Color.create(1.0f, 1.0f, 1.0f);

        } else if (this.mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLUE) {
            lineColor = Color.create(1.0f, 1.0f, 1.0f);
            lineBackgroundColor = Color.create(0.0f, 0.0f, 0.0f);

        } else if (this.mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLACK) {
            lineColor = Color.create(1.0f, 1.0f, 1.0f);
            lineBackgroundColor = Color.create(0.0f, 0.0f, 0.0f);

        } else {
            lineColor = Color.TRANSPARENT;
            lineBackgroundColor = Color.TRANSPARENT;
        }

        ctx.beginPath();

        // The whole frame is cleared first, so the left number strip stays transparent and only
        // the right strip gets the background fill.
        ctx.clearRect(0f, 0f, this.getFrame().width(), this.getFrame().height());

        // mBackgroundColor is dereferenced here without a check, so setBackgroundColor must have
        // been called before the first draw.
        ctx.setFillStyle(this.mBackgroundColor.getColor());
        ctx.fillRect(WIDTH_LEFT, 0, WIDTH_RIGHT, this.getFrame().height());

        ctx.setFillStyle(lineBackgroundColor);
        // The vertical line is a 2.5-pixel outline strip at x 50 with a 2-pixel line inset by 0.5
        // on top, so the outline shows only on its left side.
        ctx.fillRect(WIDTH_LEFT, 0, SCALE_LINE_WIDTH / 2, this.getFrame().height());

        ctx.setFillStyle(lineColor);
        ctx.fillRect(WIDTH_LEFT + LINE_BACKGROUND_SIZE, 0, LINE_SIZE, this.getFrame().height());

        // Until update supplies an entry, only the cleared frame, the background strip and the
        // vertical line are drawn.
        if (this.mEchoInfo != null) {
            // The height of "a" at the large font is used below to keep numbers inside the frame
            // and to centre them on their ticks.
            Size characterSize = Font.DEFAULT.sizeOfText("a", UIConstants.FONT_SIZE_LARGE, 1.0f);

            ctx.setTextSize(UIConstants.FONT_SIZE_LARGE);

            ctx.setTextBaseline(TextBaseline.TOP);

            // 目盛幅
            double scaleWidth = 0;
            // Picks the major tick interval from the echo command's integer scale. For example 15
            // falls in the up-to-20 band and gives 5, 60 gives 20, and anything over 500 gives
            // 200.
            int orgScale = this.mEchoInfo.getEcho().getScale();
            if (orgScale <= 5.0) {
                scaleWidth = 1.0;
            } else if (orgScale <= 10.0) {
                scaleWidth = 2.0;
            } else if (orgScale <= 20.0) {
                scaleWidth = 5.0;
            } else if (orgScale <= 50.0) {
                scaleWidth = 10.0;
            } else if (orgScale <= 90.0) {
                scaleWidth = 20.0;
            } else if (orgScale <= 250.0) {
                scaleWidth = 50.0;
            } else if (orgScale <= 500.0) {
                scaleWidth = 100.0;
            } else {
                scaleWidth = 200.0;
            }

            float viewHeight = this.getFrame().height();

            // スケール
            double scale = this.mEchoInfo.getScale();
            // 表示シフト
            double refresh = this.mEchoInfo.getDispShift();
            // 目盛座標
            ArrayList<Double> scaleRulerList = new ArrayList<Double>();
            // The first tick is always the shift value at the top edge. The loop adds every
            // multiple of scaleWidth above the shift, up to roughly one interval past scale plus
            // shift. For example scale 15, shift 3 and width 5 run i from 1 to 4 and give [3, 5,
            // 10, 15, 20], where 20 lies below the view.
            scaleRulerList.add(refresh);
            for (int i = 1; i < ((scale + refresh) / scaleWidth) + 1; i++) {
                double limitValue = i * scaleWidth;
                if (refresh < limitValue) {
                    scaleRulerList.add(limitValue);
                }
            }

            for (int i = 0; i < scaleRulerList.size(); i++) {
                double depthMetre = scaleRulerList.get(i);
                // Converts the tick's depth below the shift into a y pixel with LengthUtil, using
                // the entry's scale and the view height, then moves it up one pixel.
                float scaleY = (float) LengthUtil.convertMetreToPixel(scale, depthMetre - refresh, viewHeight) - 1;

                ctx.setTextBaseline(TextBaseline.TOP);
                ctx.setTextAlign(TextAlign.RIGHT);

                // The number is the tick depth truncated to an integer, so a fractional shift at
                // the top is shown without its decimals.
                String scaleStr = String.valueOf((int)depthMetre);
                // Numbers are drawn only for ticks within one pixel of the frame. Ticks and minor
                // ticks beyond it are still drawn, but they fall outside the frame.
                if (-1 <= scaleY && scaleY <= this.getFrame().height() + 1) {
                    // A centred number would be cut off near an edge. Near the top the number is
                    // pinned at y 0, near the bottom it is pinned to end at the frame's bottom,
                    // and elsewhere it is centred on its tick.
                    if (scaleY < characterSize.height() / 2) {
                        ctx.setFillStyle(lineBackgroundColor);
                        // Each number is drawn eight times in the outline colour, offset one pixel
                        // in each direction, then once in the line colour on top, which gives
                        // outlined text. All numbers are right-aligned at x 44.5 (50 - 5 - 0.5).
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE - 1, -1); // 左上
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE - 1, 0); // 左
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE - 1, 1); // 左下
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE, -1); // 上
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE, 1); // 下
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE + 1, -1); // 右上
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE + 1, 0); // 右
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE + 1, 1); // 右下
                        ctx.setFillStyle(lineColor);
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE, 0); // 中央

                    } else if (this.getFrame().height() - characterSize.height() / 2 < scaleY) {
                        float textY = this.getFrame().height() - characterSize.height();
                        ctx.setFillStyle(lineBackgroundColor);
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE - 1, textY - 1); // 左上
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE - 1, textY); // 左
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE - 1, textY + 1); // 左下
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE, textY - 1); // 上
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE, textY + 1); // 下
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE + 1, textY - 1); // 右上
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE + 1, textY); // 右
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE + 1, textY + 1); // 右下
                        ctx.setFillStyle(lineColor);
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE, textY); // 中央

                    } else {
                        float textY = scaleY - characterSize.height() / 2;
                        ctx.setFillStyle(lineBackgroundColor);
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE - 1, textY - 1); // 左上
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE - 1, textY); // 左
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE - 1, textY + 1); // 左下
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE, textY - 1); // 上
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE, textY + 1); // 下
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE + 1, textY - 1); // 右上
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE + 1, textY); // 右
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE + 1, textY + 1); // 右下
                        ctx.setFillStyle(lineColor);
                        ctx.fillText(scaleStr, WIDTH_LEFT - SCALE_LINE_WIDTH - LINE_BACKGROUND_SIZE, textY); // 中央
                    }
                }

                // 縁取り線
                ctx.setFillStyle(lineBackgroundColor);
                // The outline bar is 3 pixels tall and starts half a pixel above the 2-pixel tick
                // drawn over it, leaving half a pixel of outline above and below the tick.
                ctx.fillRect(WIDTH_LEFT - SCALE_LINE_WIDTH, scaleY - 0.5f, SCALE_LINE_WIDTH, LINE_SIZE + LINE_BACKGROUND_SIZE * 2);

                // 線
                ctx.setFillStyle(lineColor);
                ctx.fillRect(WIDTH_LEFT - SCALE_LINE_WIDTH + LINE_BACKGROUND_SIZE, scaleY, SCALE_LINE_WIDTH, LINE_SIZE);

                // 細かい目盛
                if (i + 1<= scaleRulerList.size() - 1) {
                    double nextDepthMetre = scaleRulerList.get(i + 1);

                    double scaleValue = (nextDepthMetre - depthMetre) / 5.0;
                    float splitScaleY = (float)LengthUtil.convertMetreToPixel(scale, scaleValue, viewHeight);

                    for (int s = 1; s <= 4;s++) {
                        // 縁取り線
                        ctx.setFillStyle(lineBackgroundColor);
                        ctx.fillRect(WIDTH_LEFT - SCALE_LINE_WIDTH, scaleY - 0.5f + (s * splitScaleY), SCALE_LINE_WIDTH, LINE_SIZE + LINE_BACKGROUND_SIZE * 2);

                        // 線
                        ctx.setFillStyle(lineColor);
                        ctx.fillRect(WIDTH_LEFT - SCALE_LINE_WIDTH + LINE_BACKGROUND_SIZE, (s * splitScaleY) + scaleY, SCALE_LINE_WIDTH, LINE_SIZE);
                    }
                }
            }
        }

        ctx.stroke();
    }

    /**
     * 描画要否
     * @return 常に描画する
     */
    @Override
    protected boolean wantsDrawView() {
        return true;
    }

    /**
     * 描画エリア変更
     * @param frame 表示エリア
     */
    public void setInternalFrame(Rect frame) {
        // Only the vertical position and height follow the given rect; x and width stay as they
        // were.
        Rect internalFrame = Rect.create(this.getFrame().x(), frame.y(), this.getFrame().width(), frame.height());
        super.setFrame(internalFrame);
    }

    /**
     * 表示再設定処理
     *
     * @param entry 設定更新パラメータ
     */
    public void update(ScreenEchoMessageInfo entry) {
        this.mEchoInfo = entry;
        // Only stores the entry and requests a redraw; the tick layout is worked out in drawView.
        super.setNeedsDisplay();
    }

    /**
     * 魚アラーム処理
     * @param entry データ
     * @param depth 魚深度
     */
    public void updateFishAlarm(ScreenEchoMessageInfo entry, double depth) {
        // The icon is a 28-pixel square (the scale strip width minus the line thickness). Its
        // right edge sits on the frame's right edge, and its centre lies at the fish depth minus
        // the entry's shift, converted to pixels.
        Rect fishAlarmRect = Rect.create(
                this.getFrame().width() - WIDTH_RIGHT + LINE_SIZE / 2 + 1,
                (float)LengthUtil.convertMetreToPixel(entry.getScale(), depth - entry.getShift(), this.getFrame().height()) - (WIDTH_RIGHT - LINE_SIZE) / 2,
                WIDTH_RIGHT - LINE_SIZE, WIDTH_RIGHT - LINE_SIZE);
        // The creation time is recorded so checkFishMark can expire the icon. Each call adds a new
        // subview; existing icons are never merged or reused.
        FishMarkView markView = new FishMarkView(fishAlarmRect, ResourceManager.IMAGE.ICON_FISH_SMALL.getImage(), System.currentTimeMillis());
        markView.setContentMode(Gravity.CONTAIN);
        markView.setAutoresizingMask(40);
        super.addSubview(markView);
    }

    /**
     * 魚チェック処理
     */
    public void checkFishMark() {
        // Only visible icons older than FISH_MARK_SHOW_TIME (1 s, so 1000 ms) are removed, and
        // only when this method is called; hidden icons stay.
        List<FishMarkView> list = this.getAllView();
        for (FishMarkView target : list) {
            if (!target.isHidden()) {
                if (target.getTime() + FISH_MARK_SHOW_TIME * 1000 < System.currentTimeMillis()) {
                    target.removeFromSuperview();
                }
            }
        }
    }

    /**
     * 背景色指定
     *
     * @param backgroundColor 背景色
     */
    public void setBackgroundColor(FishFinderViewController.BACKGROUND_COLOR backgroundColor) {
        this.mBackgroundColor = backgroundColor;
        super.setNeedsDisplay();
    }

    /**
     * スナップショット取得
     * @return スナップショット
     */
    public Image snapshot() {
        Image snapshot = new Image(this.getFrame().width(), this.getFrame().height(), 1.0f, false);
        Context2D ctx = snapshot.getContext2D();

        // The ruler is drawn straight into the image's context, then the icons are drawn
        // separately, because subviews are not part of drawView.
        this.drawView(ctx);

        // 魚
        List<FishMarkView> list = this.getAllView();
        for (FishMarkView target : list) {
            // Each icon is drawn at its mark's width, with its height scaled by the image's aspect
            // ratio and centred vertically in the mark's frame. Hidden marks are drawn too.
            Image image = ResourceManager.IMAGE.ICON_FISH_SMALL.getImage();
            float drawHeight = target.getFrame().width() * (image.getHeight() / image.getWidth());
            ctx.drawImage(image, target.getFrame().x(), target.getFrame().y() + (target.getFrame().height() - drawHeight) / 2 , target.getFrame().width(), drawHeight);
        }

        return snapshot;
    }

    /**
     * ビューリスト取得
     * @return ビューリスト
     */
    private List<FishMarkView> getAllView() {
        // Walks from the first subview through its siblings and casts each one, so every subview
        // of this view must be a FishMarkView; in this class only updateFishAlarm adds subviews.
        // With no subviews the list is empty.
        List<FishMarkView> ret = new ArrayList<FishMarkView>();
        if (super.getFirstSubview() != null) {
            FishMarkView target = (FishMarkView)super.getFirstSubview();
            ret.add(target);
            while (target.getNextSiblingView() != null) {
                target = (FishMarkView)target.getNextSiblingView();
                ret.add(target);
            }
            return ret;
        } else {
            return ret;
        }
    }

    /**
     * 魚情報
     */
    private class FishMarkView extends ImageView {
        /** 追加時間 */
        private long mTime;

        /**
         * コンストラクタ
         * @param frame エリア
         * @param img 画像
         * @param time 時間
         */
        public FishMarkView(Rect frame, Image img, long time) {
            // An ImageView holding the fish icon plus the millisecond time it was added, which
            // checkFishMark compares against the clock.
            super(frame, img);
            this.mTime = time;
        }

        /**
         * 時間取得
         * @return 時間
         */
        public long getTime() {
            return this.mTime;
        }
    }
}
