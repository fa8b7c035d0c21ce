/*
 * Draws a daily tide chart for the tide area chosen in preferences and marks the current time on
 * it with a blinking dot. drawView recomputes the cached TideUtil.Result when it is missing, when
 * the area setting has changed or when the day has rolled over. In large mode it then paints a
 * header, a high/low tide footer and axis titles around the graph, and in both modes it hands the
 * grid and curve to drawGraph, which stores the plot square in mInternalRect. A repeating UI task,
 * started or cancelled by setAlpha, reads that square and the result through getLevelPoint to move
 * the PointerView each tick, and requests a redraw when the date changes. Tapping the view toggles
 * between the full frame and a smaller one.
 */
package jp.co.fendavex.tankenmarusmart.view.part;

import appfront.event.PointerEvent;
import appfront.executor.Executor;
import appfront.executor.Priority;
import appfront.graphics.Context2D;
import appfront.graphics.Font;
import appfront.graphics.Image;
import appfront.graphics.TextAlign;
import appfront.graphics.TextBaseline;
import appfront.math.Color;
import appfront.math.Point;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.property.PropertyChange;
import appfront.ui.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.util.TideUtil;

/**
 * 潮時グラフ
 */
public class FishFinderTideGraphPanelView extends View {

    /** 画像マージン */
    public static final float MARGIN = 10f;

    /** フォーマッタ */
    private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
    /**
     * Both formatters render in Tokyo time, so the printed date and HH:mm times agree with the
     * Tokyo calendar used for the tide calculation and the pointer position.
     */
    private static final SimpleDateFormat FORMAT_TIME;
    static {
        TimeZone timezone = TimeZone.getTimeZone("Asia/Tokyo");
        FORMAT_DATE.setTimeZone(timezone);

        FORMAT_TIME = new SimpleDateFormat("HH:mm", Locale.JAPAN);
        timezone = TimeZone.getTimeZone("Asia/Tokyo");
        FORMAT_TIME.setTimeZone(timezone);
    }

    /** 内部Rect */
    private Rect mInternalRect;

    /** 最終描画日時 */
    private Calendar mLastDrawTime;

    /**
     * 計算結果
     */
    private TideUtil.Result mTideResult;

    /** 大きいModeの定義 */
    private boolean mLargeMode = true;
    /**
     * Frame given to the constructor; large mode restores it and small mode derives its size from
     * its width, so it must keep holding the original frame.
     */
    private Rect mLargeModeRect;

    /** アニメーション用 */
    private final Runnable mPointerAnimTask = new Runnable() {

        // Runs on the UI executor about every 1.1 seconds while the view is visible, as scheduled
        // by setAlpha.
        @Override
        public void run() {
            // 日付をチェック
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
            // mLastDrawTime is null until the first drawView, and isChangeDate treats null as a
            // change, so the first tick also requests a draw.
            if (isChangeDate(now, mLastDrawTime)) {
                // 日付が変わったので更新する
                setNeedsDisplay();
            }

            // mInternalRect and mTideResult are only set during a draw, so the dot stays hidden
            // until the graph has been drawn once.
            if ((mPointView != null) && (mInternalRect != null) && (mTideResult != null)) {
                // アニメーションさせる
                int minute = (now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE);
                // Levels are spaced 20 minutes apart; for example 13:45 is 825 minutes, giving
                // index 41, and 23:59 gives index 71, one step short of the right edge.
                Point point = getLevelPoint(minute / 20);
                // When the point has not moved, the dot is only made visible again if a mode
                // change hid it, so no new animation starts on every tick.
                if ((mPointView.getCenter().x() == point.x()) && (mPointView.getCenter().y() == point.y())) {
                    if (mPointView.getAlpha() == 0f) {
                        mPointView.setAlpha(1f);
                    }
                } else {
                    mPointView.setCenter(point.x(), point.y());
                    // PointerView.setAlpha also clears the flash flag, so each move starts with
                    // the plain dot and no ring.
                    mPointView.setAlpha(1f).withAnimation(0.5d);
                }
                // Each repaint flips mFlashFlag in PointerView.drawView, so the ring alternates on
                // and off at the tick rate, which makes the dot blink.
                mPointView.setNeedsDisplay();
            }
        }
    };

    /** ポイントビュー */
    private PointerView mPointView;

    /**
     * ポイントアニメーション用ビュー
     * 
     */
    private class PointerView extends View {

        /**
         * Flipped on every drawView; when true, a white ring is stroked around the filled dot.
         */
        private boolean mFlashFlag = false;

        /**
         * コンストラクタ
         * 
         * @param rect
         */
        public PointerView(Rect rect) {
            super(rect);
        }

        @Override
        public void drawView(Context2D ctx) {
            // The ring radius is one pixel inside half the shorter side and the fill radius two
            // pixels inside, so on the 10x10 frame they are 4 and 3.
            ctx.clearRect(0f, 0f, getFrame().width(), getFrame().height());
            if (mFlashFlag) {
                ctx.setStrokeStyle(Color.OPAQUE_WHITE);
                ctx.setLineWidth(1f);
                ctx.beginPath();
                ctx.arc(getFrame().width() / 2f, getFrame().height() / 2f,
                        Math.min(getFrame().width() / 2f, getFrame().height() / 2f) - 1f, 0f, 1f, true);
                ctx.stroke();
            }
            ctx.setFillStyle(Color.OPAQUE_WHITE);
            ctx.beginPath();
            ctx.arc(getFrame().width() / 2f, getFrame().height() / 2f,
                    Math.min(getFrame().width() / 2f, getFrame().height() / 2f) - 2f, 0f, 1f, true);
            ctx.fill();
            mFlashFlag = !mFlashFlag;
        }

        @Override
        protected boolean wantsDrawView() {
            return true;
        }

        @Override
        public PropertyChange setAlpha(float alpha) {
            // Resetting the flag here makes every fade-in or hide start from the state without the
            // ring.
            mFlashFlag = false;
            return super.setAlpha(alpha);
        }

        /**
         * スナップショットを作成します。
         * 
         * @return
         */
        public Image snapshot() {
            // Renders at scale 1 into a new image, and an invisible dot yields an empty image;
            // calling drawView here also flips the flash flag.
            Image image = new Image(getFrame().width(), getFrame().height(), 1f, false);
            Context2D context = image.getContext2D();
            // 描画
            if (0f < getAlpha()) {
                drawView(context);
            }
            return image;
        }
    }

    /**
     * 潮時グラフを作成します。
     * 
     * @param rect
     */
    public FishFinderTideGraphPanelView(Rect rect) {
        super(rect);

        // Kept so that chageMode can return to this frame and size the small mode from it.
        mLargeModeRect = rect;

        // ポイントのViewを作成する
        Rect pointRect = Rect.create(0f, 0f, 10f, 10f);
        mPointView = new PointerView(pointRect);
        // The 10x10 dot starts hidden; the animation task places it on the curve once a graph
        // exists.
        mPointView.setAlpha(0f);
        addSubview(mPointView);

        // タイマーセット
        setAlpha(getAlpha());
    }

    @Override
    public void drawView(Context2D ctx) {
        // Stamped before the cache check so the timer can compare the current date against the
        // last drawn date.
        mLastDrawTime = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));

        int index = PreferencesManager.getInstance().getTideGraphAreaSetting();
        // The result is replaced when it is missing, when its area index differs from the setting,
        // or when its date is not today's Tokyo date.
        synchronized (this) {
            if ((mTideResult == null) || (mTideResult.getIndex() != index)
                    || isChangeDate(mLastDrawTime, mTideResult.getDate())) {
                mTideResult = TideUtil.calcTide(mLastDrawTime.getTimeInMillis(), index);

            }
        }

        ctx.clearRect(0f, 0f, getFrame().width(), getFrame().height());
        ctx.setFillStyle(UIConstants.COLOR_DIALOG_BACKGROUND);
        ctx.fillRect(0f, 0f, getFrame().width(), getFrame().height());

        // Large mode reserves a header band, a two-line footer, a time title row and a left column
        // for the vertical height title; small mode gives almost the whole frame to the graph with
        // 4 px insets on the left and bottom.
        if (mLargeMode) {
            // 文字のサイズを取得
            Size characterSizeSmall = Font.DEFAULT.sizeOfText("a", UIConstants.FONT_SIZE_SMALL, 1f);
            // One narrow and one full-width character, measured at several sizes, serve as layout
            // units for the header, footer and title positions.
            Size characterSizeWide = Font.DEFAULT.sizeOfText("あ", UIConstants.FONT_SIZE_MEDIUM - 1f, 1f);
            Size characterSizeLarge = Font.DEFAULT.sizeOfText("a", UIConstants.FONT_SIZE_LARGE - 1f, 1f);
            Size characterSizeLargeWide = Font.DEFAULT.sizeOfText("あ", UIConstants.FONT_SIZE_LARGE - 1f, 1f);

            // ヘッダーを描画
            ctx.setFillStyle(Color.createRGB(21));
            ctx.beginPath();
            ctx.moveTo(0f, 0f);
            ctx.lineTo(getFrame().width(), 0f);
            ctx.lineTo(getFrame().width(), 5f);
            // The header band runs 5 px tall across the right side, then steps down through a
            // slanted edge to a full text line in height at the left, behind the tide name.
            ctx.lineTo(MARGIN + (characterSizeLargeWide.width() * 2f) + 30f, 5f);
            ctx.lineTo(MARGIN + (characterSizeLargeWide.width() * 2f) + 10f, 2.5f + characterSizeLargeWide.height()
                    + 2.5f);
            ctx.lineTo(0f, 2.5f + characterSizeLargeWide.height() + 2.5f);
            ctx.closePath();
            ctx.fill();

            // 文字列の描画
            ctx.setTextSize(UIConstants.FONT_SIZE_LARGE - 1f);
            ctx.setTextBaseline(TextBaseline.TOP);
            ctx.setTextAlign(TextAlign.LEFT);
            // The tide name goes at the left margin, the port name after room for two full-width
            // characters plus 30 px (past the slanted edge), and the date ten narrow characters
            // from the right edge, the width of a yyyy/MM/dd string.
            ctx.setFillStyle(Color.OPAQUE_WHITE);

            // 潮名の描画
            ctx.fillText(mTideResult.getTidename(), MARGIN, 2.5f);

            // 港名の描画
            ctx.fillText(mTideResult.getPort(), MARGIN + (characterSizeLargeWide.width() * 2f) + 30f, 2.5f);

            // 日付の描画
            ctx.fillText(FORMAT_DATE.format(mTideResult.getDate().getTime()),
                    getFrame().width() - characterSizeLarge.width() * 10f, 2.5f);

            // 満潮の描画
            float footerWidth = (characterSizeLargeWide.width() * 3f) + (characterSizeLarge.width() * 13f);
            // The footer block is footerWidth wide and centred: a three-character label, an HH:mm
            // time, a slash at narrow offset 6 and a second time at offset 8, ending at 13. High
            // tide sits two lines above the bottom margin and low tide one line above it.
            ctx.fillText(ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_HIGH_TIDE.getString(),
                    (getFrame().width() - footerWidth) / 2f, getFrame().height() - MARGIN
                            - (characterSizeLargeWide.height() * 2f));
            String highTideTime1;
            // When the result lists fewer than two times, each missing slot shows the unknown-time
            // string.
            if (1 <= mTideResult.getHighTideTime().length) {
                highTideTime1 = FORMAT_TIME.format(mTideResult.getHighTideTime()[0].getTime());
            } else {
                highTideTime1 = ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_TIME_UNKNOWN.getString();
            }
            ctx.fillText(highTideTime1, (getFrame().width() - footerWidth) / 2f + characterSizeLargeWide.width() * 3f,
                    getFrame().height() - MARGIN - (characterSizeLargeWide.height() * 2f));
            ctx.fillText("/", (getFrame().width() - footerWidth) / 2f + characterSizeLargeWide.width() * 3f
                    + characterSizeLarge.width() * 6f, getFrame().height() - MARGIN
                    - (characterSizeLargeWide.height() * 2f));
            String highTideTime2;
            if (2 <= mTideResult.getHighTideTime().length) {
                highTideTime2 = FORMAT_TIME.format(mTideResult.getHighTideTime()[1].getTime());
            } else {
                highTideTime2 = ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_TIME_UNKNOWN.getString();
            }
            ctx.fillText(highTideTime2, (getFrame().width() - footerWidth) / 2f + characterSizeLargeWide.width() * 3f
                    + characterSizeLarge.width() * 8f, getFrame().height() - MARGIN - (characterSizeLargeWide.height()
                    * 2f));

            // 干潮の描画
            ctx.fillText(ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_LOW_TIDE.getString(),
                    (getFrame().width() - footerWidth) / 2f, getFrame().height() - MARGIN
                            - (characterSizeLargeWide.height()));
            String lowTideTime1;
            if (1 <= mTideResult.getLowTideTime().length) {
                lowTideTime1 = FORMAT_TIME.format(mTideResult.getLowTideTime()[0].getTime());
            } else {
                lowTideTime1 = ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_TIME_UNKNOWN.getString();
            }
            ctx.fillText(lowTideTime1, (getFrame().width() - footerWidth) / 2f + characterSizeLargeWide.width() * 3f,
                    getFrame().height() - MARGIN - (characterSizeLargeWide.height()));
            ctx.fillText("/", (getFrame().width() - footerWidth) / 2f + characterSizeLargeWide.width() * 3f
                    + characterSizeLarge.width() * 6f, getFrame().height() - MARGIN - (characterSizeLargeWide.height()));
            String lowTideTime2;
            if (2 <= mTideResult.getLowTideTime().length) {
                lowTideTime2 = FORMAT_TIME.format(mTideResult.getLowTideTime()[1].getTime());
            } else {
                lowTideTime2 = ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_TIME_UNKNOWN.getString();
            }
            ctx.fillText(lowTideTime2, (getFrame().width() - footerWidth) / 2f + characterSizeLargeWide.width() * 3f
                    + characterSizeLarge.width() * 8f, getFrame().height() - MARGIN - (characterSizeLargeWide.height()));

            // 描画領域を作成
            Rect graphRect = Rect.create(MARGIN + characterSizeWide.height() + 2.5f, 2.5f + characterSizeLargeWide.height()
                    + 2.5f + 5f,
                    getFrame().width() - (MARGIN + characterSizeWide.height() + 2.5f) - MARGIN, getFrame().height()
                            - (2.5f + characterSizeLargeWide.height() + 2.5f + 5f)
                            - (MARGIN + (characterSizeLargeWide.height() * 2f) + characterSizeWide.height() + 2.5f));

            // 描画
            drawGraph(ctx, graphRect);

            // The time title is centred under the grid square, using the graph centre shifted by
            // half the label column less the 10 px gap, in the row just above the footer.
            ctx.setTextSize(UIConstants.FONT_SIZE_MEDIUM - 1f);
            ctx.setTextAlign(TextAlign.CENTER);
            // 時間ラベル
            ctx.fillText(ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_TIME_TITLE.getString(),
                    graphRect.x() + (graphRect.width() / 2f) + (((characterSizeSmall.width() * 3f) + 5f - 10f) / 2f),
                    getFrame().height() - MARGIN - (characterSizeLargeWide.height() * 2f) - characterSizeWide.height());
            // 潮高ラベル
            ctx.rotate(-90f);
            // The title is drawn with the context rotated so that it runs vertically; the first
            // argument is the negated vertical centre of the graph and the second is the left
            // margin. Rotating back at once leaves the transform unchanged for later drawing.
            ctx.fillText(ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_TIDE_TITLE.getString(),
                    (graphRect.y() + (graphRect.height() / 2f)) * -1f, MARGIN);
            ctx.rotate(90f);

        } else {
            // 描画領域を作成
            final Rect graphRect = Rect.create(4f, 0f, getFrame().width() - 4f, getFrame().height() - 4f);
            // 描画
            drawGraph(ctx, graphRect);
        }
    }

    @Override
    protected boolean wantsDrawView() {
        return true;
    }

    @Override
    public void pointerEnd(PointerEvent event) {
        super.pointerEnd(event);

        // Any completed touch toggles the mode, with animation.
        mLargeMode = !mLargeMode;

        chageMode(mLargeMode, true);
    }

    @Override
    public PropertyChange setAlpha(float alpha) {
        // Hiding cancels the tick task. Showing cancels and then reschedules it, so repeated calls
        // keep a single schedule, and then requests a redraw.
        if (alpha <= 0f) {
            Executor.uiExecutor().cancelExecution(mPointerAnimTask, true);
        } else {
            Executor.uiExecutor().cancelExecution(mPointerAnimTask, true);
            // The first run is immediate, then the task repeats every 1.1 s at background
            // priority.
            Executor.uiExecutor().scheduleAtFixedRate(mPointerAnimTask, 0d, 1.1f, true, Priority.BACKGROUND);
            super.setNeedsDisplay();
        }
        return super.setAlpha(alpha);
    }

    /**
     * スナップショットを作成します。
     * 
     * @return
     */
    public Image snapshot() {
        // Composites the graph and the dot into a scale-1 image; as a side effect, drawView
        // refreshes mLastDrawTime and the cached result, and the dot's flash state flips.
        Image image = new Image(getFrame().width(), getFrame().height(), 1f, false);
        Context2D context = image.getContext2D();
        // 描画
        if (0f < getAlpha()) {
            drawView(context);
            Image pointerImage = mPointView.snapshot();
            context.drawImage(pointerImage, mPointView.getFrame().x(), mPointView.getFrame().y());
            pointerImage.dispose();
        }
        return image;
    }

    /**
     * 描画
     * 
     * @param ctx
     * @param rect
     */
    private void drawGraph(Context2D ctx, Rect rect) {
        // 文字のサイズを取得
        Size characterSize = Font.DEFAULT.sizeOfText("a", UIConstants.FONT_SIZE_SMALL, 1f);

        // 内部の領域を作成(縦、横の小さいほうに合わせて正方形にする)
        float tableSize = Math.min(rect.width() - ((characterSize.width() * 3f) + 5f) - 10f, rect.height()
                - (characterSize.height() + 2.5f) - 10f);
        // tableSize is the largest square that fits after a three-character label column plus 5 px
        // on the left, a label row plus 2.5 px below, and a 10 px gap in each direction. Storing
        // the square here is what getLevelPoint and the timer rely on.
        mInternalRect = Rect.create(rect.x() + ((characterSize.width() * 3f) + 5f),
                rect.maxY() - (tableSize) - (characterSize.height() + 2.5f), tableSize, tableSize);

        // 外枠を描画
        ctx.setStrokeStyle(Color.OPAQUE_WHITE);
        ctx.setLineWidth(1.5f);
        ctx.beginPath();
        ctx.moveTo(mInternalRect.x(), mInternalRect.y());
        ctx.lineTo(mInternalRect.maxX(), mInternalRect.y());
        ctx.lineTo(mInternalRect.maxX(), mInternalRect.maxY());
        ctx.lineTo(mInternalRect.x(), mInternalRect.maxY());
        ctx.closePath();
        ctx.stroke();

        // 縦線を描画
        for (int i = 1; i < 4; i++) {
            ctx.beginPath();
            // Three interior lines at the quarters make a 4x4 grid; across 24 hours each vertical
            // step is 6 hours, matching the 0, 6, 12, 18, 24 labels.
            ctx.moveTo(mInternalRect.x() + (mInternalRect.width() * i / 4f), mInternalRect.y());
            ctx.lineTo(mInternalRect.x() + (mInternalRect.width() * i / 4f), mInternalRect.maxY());
            ctx.closePath();
            ctx.stroke();
        }

        // 横線を描画
        for (int i = 1; i < 4; i++) {
            ctx.beginPath();
            ctx.moveTo(mInternalRect.x(), mInternalRect.y() + (mInternalRect.height() * i / 4f));
            ctx.lineTo(mInternalRect.maxX(), mInternalRect.y() + (mInternalRect.height() * i / 4f));
            ctx.closePath();
            ctx.stroke();
        }

        // 縦軸の数字を描画
        ctx.setTextSize(UIConstants.FONT_SIZE_SMALL);
        ctx.setTextBaseline(TextBaseline.TOP);
        ctx.setTextAlign(TextAlign.RIGHT);
        ctx.setFillStyle(Color.OPAQUE_WHITE);

        // 最大値と最小値
        int minValue = mTideResult.getMinScale();
        int maxValue = mTideResult.getMaxScale();
        for (int i = 0; i <= 4; i++) {
            // Labels step down from max by the integer quarter of the range; with max 200 and min
            // -10 the step is 52, so the labels read 200, 148, 96, 44, -8. Each label is
            // right-aligned 5 px left of the square and vertically centred on its grid line.
            ctx.fillText(String.valueOf((maxValue - ((maxValue - minValue) / 4 * i))), mInternalRect.x() - 5f,
                    mInternalRect.y() + (mInternalRect.height() * i / 4f) - (characterSize.height() / 2f));
        }

        // 横軸の数字を描画
        ctx.setTextAlign(TextAlign.CENTER);
        for (int i = 0; i <= 4; i++) {
            ctx.fillText(String.valueOf(i * 6), mInternalRect.x() + (mInternalRect.width() * i / 4f),
                    mInternalRect.maxY() + 2.5f);
        }

        // グラフの描画
        ctx.beginPath();
        // Each level becomes one vertex through getLevelPoint, and all vertices are joined into a
        // single polyline stroked in the grid's 1.5 px white.
        for (int i = 0; i < mTideResult.getLevel().length; i++) {
            Point point = getLevelPoint(i);
            if (i == 0) {
                ctx.moveTo(point.x(), point.y());
            } else {
                ctx.lineTo(point.x(), point.y());
            }
        }
        ctx.stroke();
    }

    /**
     * 潮位のポイントを取得します。
     * 
     * @param index
     * @return
     */
    private Point getLevelPoint(int index) {
        // The square width is divided into 72 intervals, so each index is 20 minutes and index 72
        // would land on the right edge; maxScale maps to the top of the square and minScale to the
        // bottom.
        float width = mInternalRect.width() / 72f;
        float per = mInternalRect.height() / (mTideResult.getMaxScale() - mTideResult.getMinScale());

        float x = mInternalRect.x() + (width * index);
        // Example: with height 100, max 200 and min 0, one unit is 0.5 px, so level 150 lies 25 px
        // below the top.
        float y = mInternalRect.y() + ((mTideResult.getMaxScale() - mTideResult.getLevel()[index]) * per);

        return Point.create(x, y);
    }

    /**
     * 日付が変わっているかチェック
     * 
     * @param date1
     * @param date2
     * @return
     */
    private boolean isChangeDate(Calendar date1, Calendar date2) {
        // A null on either side counts as a change; otherwise only year, month and day are
        // compared, each read in its Calendar's own time zone.
        return ((date1 == null) || (date2 == null) || (date1.get(Calendar.YEAR) != date2.get(Calendar.YEAR))
                || (date1.get(Calendar.MONTH) != date2.get(Calendar.MONTH)) || (date1.get(Calendar.DAY_OF_MONTH) != date2
                .get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * 表示モードを変更します。
     * 
     * @param largeMode
     * @param anim
     */
    private void chageMode(boolean largeMode, boolean anim) {

        // サイズを決める
        if (largeMode) {
            // アニメーションさせる
            if (anim) {
                setFrame(mLargeModeRect).withAnimation(0.2d);
            } else {
                setFrame(mLargeModeRect);
            }
        } else {
            // Small mode keeps the origin, uses two-thirds of the large width and is 5 px less
            // tall than wide; for example, a 300-wide frame becomes 200x195.
            Rect smallModeRect = Rect.create(mLargeModeRect.x(), mLargeModeRect.y(), mLargeModeRect.width() * 2f / 3f,
                    (mLargeModeRect.width() * 2f / 3f) - 5f);
            // アニメーションさせる
            if (anim) {
                setFrame(smallModeRect).withAnimation(0.2d);
            } else {
                setFrame(smallModeRect);
            }
        }

        // The dot is hidden so it does not stay at the old coordinates; the next tick after the
        // redraw moves it to the new position and shows it again.
        mPointView.setAlpha(0f);

        super.setNeedsDisplay();
    }

}
