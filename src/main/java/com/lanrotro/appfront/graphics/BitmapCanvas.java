/*
 * Provides a 2D drawing context backed by an Android Bitmap, and also acts as a texture source for
 * that bitmap. Path building, fills, strokes, images and text take logical units and multiply them
 * by scale to get pixel coordinates. Measured pixel widths are divided by scale again before they
 * are returned. Most draw calls first pass through waitForRender, which queues a redraw of the
 * texture submitted by preload; flushPending then resubmits it and swaps the new future into
 * renderFuture. Font metrics are cached in a static weak map keyed by typeface, so every instance
 * shares them. onReleased recycles the bitmap under a write lock, while getBitmap and release2
 * hold the read lock between them.
 */
package com.lanrotro.appfront.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import appfront.device.SystemType;
import appfront.executor.Executor;
import appfront.executor.Future;
import appfront.executor.Priority;
import appfront.graphics.CompositeOperation;
import appfront.graphics.FontMetrics;
import appfront.graphics.Image;
import appfront.graphics.LineCap;
import appfront.graphics.LineJoin;
import appfront.graphics.TextAlign;
import appfront.graphics.TextBaseline;
import appfront.graphics.TextMetrics;
import appfront.math.Color;
import appfront.math.Shadow;

import com.lanrotro.appfront.DeviceRegistry;
import com.lanrotro.appfront.Throwables;
import com.lanrotro.appfront.layer.CanvasContext;
import com.lanrotro.appfront.layer.Gradient;
import com.lanrotro.appfront.layer.Layer2;
import com.lanrotro.appfront.layer.ManagedLayer;
import com.lanrotro.appfront.layer.Pattern;
import com.lanrotro.appfront.layer.TextMeasurer;
import com.lanrotro.appfront.layer.displaylist.DisplayListObserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;

public class BitmapCanvas extends FontRenderer implements TextureSource {

    /**
     * Maps each typeface to the head of a chain of metrics nodes, one node per pixel text size.
     * Weak keys let an entry go once its Typeface is no longer reachable elsewhere. The map is
     * static, so all canvases share it.
     */
    private static WeakHashMap<Typeface, FontMetricsCache> fontCache = new WeakHashMap<Typeface, FontMetricsCache>();
    /**
     * Static buffer that receives the text bounds in measureFontMetrics, so no Rect is allocated
     * per measurement.
     */
    static final Rect scratchRect = new Rect();
    /**
     * Holds the metrics for one pixel text size of one typeface; next links to the node for an
     * older size of the same typeface.
     */
    private static class FontMetricsCache {
        /**
         * Measures at the paint's current text size, which is already multiplied by scale.
         * charWidth is NaN when the font face is not ready; the ready-only paths in measureWidth
         * and breakText are the only readers of charWidth.
         */
        public FontMetricsCache(Paint paint, FontFace textStyle, FontMetricsCache next) {
            this.textSize = paint.getTextSize();
            this.metrics = measureFontMetrics(paint);
            this.charWidth = textStyle.isReady() ? measureIdeographWidth(paint) : Float.NaN;
            this.next = next;
        }
        // On Windows, widen top and bottom so that the ink bounds of tall and deep sample glyphs fit.
        private static Paint.FontMetrics measureFontMetrics(Paint paint) {
            Paint.FontMetrics measuredMetrics = paint.getFontMetrics();
            if (DeviceRegistry.getInstance().getSystemType() == SystemType.WINDOWS) {
                String sampleText = "$gjpqy|\u00a1\u00a6\u00b5\u00bf\u00c5\u00c7\u00fd\u00ff\u01cd\u03c7\u0401\u0440\u0443\u0e33\u0eb3\u203e\u2070\u2080\u212b\u221a\u2502\u2588\u304e\u305a\u3062\u307c\u307d\u30ae\u30b0\u4264\u5305\u9f3b\ufa69\uff3e\uff47\uff4a\uff50\uff51\uff59";
                paint.getTextBounds(sampleText, 0, sampleText.length(), scratchRect);
                // top is negative, above the baseline. The ink top is offset by the fractional
                // part of top; min keeps whichever reaches higher. Example: top -10.4, ceil -10,
                // bounds top -12 gives -10.4 - 12 + 10 = -12.4, which replaces -10.4.
                measuredMetrics.top =
                    Math.min(measuredMetrics.top,
                             measuredMetrics.top+scratchRect.top-(float)Math.ceil(measuredMetrics.top));
                // Mirror of the top case. Example: bottom 3.2, floor 3, bounds bottom 5 gives 3.2
                // + 5 - 3 = 5.2, which is larger than 3.2 and so is kept.
                measuredMetrics.bottom =
                    Math.max(measuredMetrics.bottom,
                             measuredMetrics.bottom+scratchRect.bottom-(float)Math.floor(measuredMetrics.bottom));
            }
            return measuredMetrics;
        }
        // Takes the ink advance of U+4E00 from the bounds of one and two glyph paths, then picks
        // the measured advance among U+4E00..U+4E04 that is closest to it.
        private static float measureIdeographWidth(Paint paint) {
            String sampleCja = String.valueOf((char)0x4E00);
            Path path = new Path();
            RectF sampleBound = new RectF();
            paint.getTextPath(sampleCja, 0, 1, 0f, 0f, path);
            path.computeBounds(sampleBound, false);
            // Right edge of the single glyph's outline; computeBounds with false takes the exact
            // bounds of the path.
            float singleRight = sampleBound.right;
            paint.getTextPath(sampleCja+sampleCja, 0, 2, 0f, 0f, path);
            path.computeBounds(sampleBound, false);
            float doubleRight = sampleBound.right;

            // The second copy is shifted by exactly one advance, so the difference of the two
            // right edges is that advance with the side bearings cancelled out.
            float sampleSum = doubleRight-singleRight;
            float measureSum = paint.measureText(sampleCja);
            // Tries the four code points after U+4E00 and keeps whichever measureText result lies
            // nearest to the outline-based advance.
            for (int i = 1; i < 5; i++) {
                sampleCja = String.valueOf((char)(0x4E00+i));
                float sampleWidth = paint.measureText(sampleCja);

                // A candidate replaces the current pick only when it is strictly closer, so on a
                // tie the earlier character wins. Example: sampleSum 16, U+4E00 measures 15.5,
                // U+4E01 measures 16, so 16 is kept.
                if (Math.abs(sampleSum-sampleWidth)<Math.abs(sampleSum-measureSum)) {
                    measureSum = sampleWidth;
                }
            }
            return measureSum;
        }

        /**
         * Pixel text size, compared with fillPaint.getTextSize when the chain is searched.
         */
        public float textSize;
        public Paint.FontMetrics metrics;
        /**
         * Next older node in the typeface's chain; currentMetrics cuts it to null when it trims
         * the chain.
         */
        public FontMetricsCache next;
        /**
         * Minimum advance applied to CJK characters when measuring and breaking text with a ready
         * font face.
         */
        public float charWidth;
    }
    /**
     * Wraps an Android shader as a Gradient. The setters cast to this class, so only gradients
     * made by createLinearGradient or createRadialGradient can be passed in.
     */
    private static class GradientShader implements Gradient {
        public GradientShader(Shader shader) {
            this.shader = shader;
        }
        public Shader getShader() {
            return shader;
        }
        public Shader shader;
    }
    /**
     * Wraps a BitmapShader, or null, as a Pattern. The setters cast to this class in the same way
     * as for gradients.
     */
    private static class PatternShader implements Pattern {
        public PatternShader(Shader shader) {
            this.shader = shader;
        }
        public Shader getShader() {
            return shader;
        }
        private Shader shader;
    }
    /**
     * Guards the bitmap field: getBitmap takes the read lock and release2 drops it, while
     * onReleased takes the write lock to recycle.
     */
    private final ReentrantReadWriteLock bitmapLock = new ReentrantReadWriteLock();
    /**
     * Acquired in the constructor and released in onReleased when the bitmap is recycled.
     */
    private final TextRenderer renderContext;
    private final float width;
    private final float height;
    private final boolean opaque;
    /**
     * Pixels per logical unit; every coordinate and length passed in is multiplied by it.
     */
    private final float scale;
    /**
     * Converts measured pixel widths back to logical units.
     */
    private final float inverseScale;
    /**
     * Pixel backing store; null after onReleased.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint imagePaint;
    private Paint clearPaint;
    private Path path = new Path();
    private Typeface typeface;
    private FontFace textStyle;
    /**
     * Metrics node for the current typeface and size. setFont and setTextSize reset it to null so
     * currentMetrics looks it up again.
     */
    private FontMetricsCache cachedMetrics;
    /**
     * Logical, unscaled size. It starts at 0, so a first setTextSize(0) changes nothing.
     */
    private float textSize;
    private TextBaseline textBaseline = TextBaseline.ALPHABETIC;
    /**
     * Reused outline buffer for text drawn with a ready font face.
     */
    private Path textPath;
    /**
     * Layer future returned by preload; reused on later calls until it is cancelled.
     */
    private Future<Layer2> pendingResult;
    /**
     * Current texture submission. It is null before preload and after release, and is swapped by
     * replaceRender.
     */
    private Future<GlTexture> renderFuture;
    private Priority priority = Priority.BACKGROUND;
    private boolean mipmapAllowed = true;
    /**
     * True after waitForRender has queued a redraw that flushPending has not yet submitted.
     */
    private boolean renderScheduled;
    /**
     * Guarded by waitLock. waitForRender sets it after queuing a render, and acquire clears it and
     * wakes waiters.
     */
    private boolean rendering;
    /**
     * Latch from waitForTexture when the priority is SEND; getClipRegion blocks on it.
     */
    private CountDownLatch sendLatch;
    private Object waitLock = new Object();
    /**
     * One task object, created once and reused for every queued render.
     */
    private Runnable renderTask = new RenderTask(this);
    /**
     * Static one-char buffer used when measuring single characters; it is shared by all instances.
     */
    static final char[] singleChar = new char[1];

    public BitmapCanvas(TextRenderer renderContext, float width, float height, float scale, boolean opaque,
            Bitmap.Config bitmapConfig) {
        this.renderContext = renderContext;
        this.width = width;
        this.height = height;
        this.opaque = opaque;
        this.scale = scale;
        this.inverseScale = 1 / scale;

        // Pixel size rounds up, so a fractional logical size still fits. Example: width 100.5 at
        // scale 2 gives 201 pixels.
        bitmap = Bitmap.createBitmap((int) Math.ceil(width * scale),
                                     (int) Math.ceil(height * scale), bitmapConfig);
        canvas = new Canvas(bitmap);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setSubpixelText(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setSubpixelText(true);

        imagePaint = new Paint();
        imagePaint.setStyle(Paint.Style.FILL);
        imagePaint.setAntiAlias(true);

        // SRC mode with color 0 replaces pixels with transparent instead of blending over them,
        // which is how clearRect erases.
        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        clearPaint.setColor(0);
        // Paired with release in onReleased, which runs only while the bitmap is still present.
        renderContext.acquire();
    }

    /**
     * Exposes the internal Canvas and Bitmap themselves; other classes go to the superclass.
     */
    @Override @SuppressWarnings("unchecked")
    public <T> T getAdapter(Class<T> clazz) {
        if (clazz == Canvas.class)
            return (T)canvas;
        if (clazz == Bitmap.class)
            return (T)bitmap;
        else
            return super.getAdapter(clazz);
    }

    /**
     * Acts only when a live texture exists and no render is already queued, so repeated draws
     * before a flush queue renderTask just once.
     */
    private void waitForRender() {
        assert checkAccess();
        // A null or cancelled renderFuture means nothing has been submitted, and drawing goes
        // straight to the bitmap.
        if (renderFuture != null && !renderFuture.isCancelled() && !renderScheduled) {
            renderScheduled = true;
            Executor.currentExecutor().execute(renderTask, Priority.RENDER);

            // Blocks while an earlier render is marked in progress until acquire calls notifyAll,
            // then marks a new one in progress. An interrupt is rethrown through sneakyError.
            synchronized (waitLock) {
                if (rendering) {
                    try {
                        waitLock.wait();
                    } catch (InterruptedException e) {
                        Throwables.sneakyError(e);
                    }
                }
                rendering = true;
            }
        }
    }

    /**
     * Turns a queued redraw into a new texture submission at the current priority, but only while
     * the existing submission is live.
     */
    final void flushPending() {
        assert checkAccess();
        if (renderScheduled) {
            renderScheduled = false;

            if (renderFuture != null && !renderFuture.isCancelled()) {

                Future<GlTexture> newRenderFuture = renderContext.getHost().submitTexture(this, priority);
                // At SEND priority the latch is taken before the swap, so getClipRegion can wait
                // for the new upload.
                if (priority == Priority.SEND) {
                    sendLatch = renderContext.getHost().waitForTexture(newRenderFuture);
                    replaceRender(newRenderFuture);
                }
                else if (newRenderFuture.isSuccess() && newRenderFuture.peek() != null) {
                    replaceRender(newRenderFuture);
                }
                else {
                    // Otherwise LayerCallback handles the future when it completes, on the current
                    // executor.
                    newRenderFuture.done(new LayerCallback(this), Executor.currentExecutor(), Priority.RENDER);
                }
            }
        }
    }

    /**
     * With no live current texture, the new future goes to dispatchToUi and renderFuture stays as
     * it was.
     */
    protected void replaceRender(Future<GlTexture> newRenderFuture) {
        Future<GlTexture> oldRenderFuture = renderFuture;
        if (oldRenderFuture == null || oldRenderFuture.isCancelled()) {
            renderContext.getHost().dispatchToUi(newRenderFuture);
        }
        else {
            // Installs the new future before handing the old one to dispatchToUi, with a flush
            // scheduled in between.
            renderFuture = newRenderFuture;
            TextRenderer.scheduleFlush();
            renderContext.getHost().dispatchToUi(oldRenderFuture);
        }
    }

    /**
     * Records the priority that later flushes will use. The first call, or a call after release or
     * cancellation, submits the bitmap; otherwise a queued redraw is flushed.
     */
    @Override
    public Future<Layer2> preload(Priority priority) {
        assert checkAccess();

        this.priority = priority;
        if (renderFuture == null || renderFuture.isCancelled()) {
            renderFuture = renderContext.getHost().submitTexture(this, this.priority);
            if (this.priority == Priority.SEND) {
                sendLatch = renderContext.getHost().waitForTexture(renderFuture);
            }
        }
        else if (renderScheduled) {
            flushPending();
        }
        // The layer future is chained once and returned again on later calls until it is
        // cancelled.
        if (pendingResult == null || pendingResult.isCancelled()) {
            pendingResult = renderFuture.then(new LayerThen(this),
                Executor.currentExecutor(), Priority.RENDER);
        }
        return pendingResult;
    }

    /**
     * Ready once the upload has succeeded. At SEND priority it is also ready while the upload is
     * still pending, as long as it has not failed.
     */
    @Override
    public boolean isReady() {
        assert checkAccess();
        return renderFuture != null &&
            (renderFuture.isSuccess() || (priority == Priority.SEND && !renderFuture.isError()));
    }

    /**
     * Drops the current texture and hands it to dispatchToUi. With no texture this does nothing,
     * so calling it twice is harmless.
     */
    @Override
    public void release() {
        assert checkAccess();

        Future<GlTexture> oldRender = renderFuture;
        if (oldRender != null) {
            renderFuture = null;
            TextRenderer.scheduleFlush();
            renderContext.getHost().dispatchToUi(oldRender);
        }
    }

    /**
     * Counterpart of the wait in waitForRender: clears the in-progress flag and wakes any thread
     * blocked on waitLock.
     */
    @Override
    public void acquire() {
        synchronized (waitLock) {
            rendering = false;
            waitLock.notifyAll();
        }
    }

    /**
     * Requires a current renderFuture, meaning preload has run and release has not run since.
     */
    @Override
    public DisplayListObserver getClipRegion() {
        assert checkAccess();
        // At SEND priority this blocks until the latch opens. An interrupt is printed and the
        // method goes on to peek.
        if (priority == Priority.SEND && sendLatch != null) {
            try {
                sendLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // peek gives the texture's current value and does not wait for it.
        return renderFuture.peek();
    }

    /**
     * Releases the texture and cancels the layer future first, then recycles the bitmap under the
     * write lock.
     */
    @Override
    protected void onReleased() {
        assert checkAccess();
        release();
        if (pendingResult != null) {
            pendingResult.cancel(false);
            pendingResult = null;
        }

        // The write lock waits until every reader has returned its getBitmap lock through
        // release2.
        bitmapLock.writeLock().lock();

        // The null check makes a second call skip both recycle and the renderContext release.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            renderContext.release();
        }
        bitmapLock.writeLock().unlock();
    }

    @Override
    public Bitmap createBitmap() {
        assert checkAccess();
        return bitmap;
    }

    /**
     * On a non-null result the read lock stays held, and the caller must call release2 once it is
     * done with the bitmap. On null the lock is dropped here.
     */
    @Override
    public Bitmap getBitmap() {
        bitmapLock.readLock().lock();
        Bitmap actualBitmap;
        if (bitmap == null) {
            bitmapLock.readLock().unlock();
            actualBitmap = null;
        }
        else {
            actualBitmap = bitmap;
        }
        return actualBitmap;
    }

    /**
     * Ends the read hold taken by a non-null getBitmap; it must not be called after a null result.
     */
    @Override
    public void release2() {
        bitmapLock.readLock().unlock();
    }

    /**
     * Reports the opaque flag given to the constructor.
     */
    @Override
    public boolean isDirty() {
        assert checkAccess();
        return opaque;
    }

    /**
     * A shader on a Paint takes precedence over its color, so the shader is cleared for the color
     * to apply.
     */
    @Override
    public void setFillColor(Color color) {
        fillPaint.setShader(null);
        fillPaint.setColor(toArgb(color));
    }

    /**
     * The cast fails with ClassCastException for any Gradient not made by this class.
     */
    @Override
    public void setFillGradient(Gradient gradient) {
        fillPaint.setShader(((GradientShader)gradient).getShader());
    }

    @Override
    public void setFillPattern(Pattern pattern) {
        fillPaint.setShader(((PatternShader)pattern).getShader());
    }

    /**
     * The paints and the metrics cache change only when the face maps to a different Typeface by
     * equals.
     */
    @Override
    public void setFont(TextMeasurer textStyle) {
        this.textStyle = (FontFace)textStyle;
        Typeface nativeTypeface = this.textStyle.getTypeface();
        if (!nativeTypeface.equals(this.typeface)) {
            this.typeface = nativeTypeface;
            fillPaint.setTypeface(this.typeface);
            strokePaint.setTypeface(this.typeface);
            cachedMetrics = null;
        }
    }

    // Metrics are cached per typeface as a chain of text sizes; a chain is cut after 16 entries.
    private FontMetricsCache currentMetrics() {
        // Cache hit: the node from the last lookup is still valid for this typeface and size.
        FontMetricsCache cache;
        // Maximum depth walked before older nodes are dropped from the chain.
        final int CACHE_SIZE = 16;
        if (cachedMetrics != null) {
            cache = cachedMetrics;
        }
        else {
            // Starts from the head of the shared chain for this typeface.
            final FontMetricsCache oldCache = fontCache.get(typeface);
            if (oldCache != null) {
                // Compares pixel sizes, so the same logical size at two scales gets two nodes.
                float currentTextSize = fillPaint.getTextSize();
                int depth = 0;
                FontMetricsCache iterCache = oldCache;
                while (iterCache != null) {
                    // A hit is reused in place and is not moved to the head.
                    if (iterCache.textSize == currentTextSize) {
                        cachedMetrics = iterCache;
                        return iterCache;
                    }
                    // On reaching this depth, everything after this node is cut before a new head
                    // is added, so the oldest sizes fall off the tail.
                    if (depth == CACHE_SIZE) {
                        iterCache.next = null;
                        break;
                    }
                    iterCache = iterCache.next;
                    depth++;
                }
                // A miss measures the current size and prepends the new node to the existing
                // chain.
                cache = new FontMetricsCache(fillPaint, textStyle, oldCache);
            }
            else {
                cache = new FontMetricsCache(fillPaint, textStyle, null);
            }
            // The new node becomes the head stored for this typeface.
            fontCache.put(typeface, cache);
            cachedMetrics = cache;
        }
        return cache;
    }

    @Override
    public void setAlpha(float alpha) {
        // Affects only imagePaint, so only image draws use it. Example: 0.5 gives round(127.5) =
        // 128; values outside 0..1 clamp to 0 or 255.
        imagePaint.setAlpha(Math.max(0, Math.min(0xff, Math.round(alpha * 0xff))));
    }

    /**
     * Affects only imagePaint. LIGHTER maps to ADD.
     */
    @Override
    public void setCompositeOperation(CompositeOperation compositeMode) {
        PorterDuff.Mode porterMode = null;
        switch (compositeMode) {
        case COPY:
            porterMode = PorterDuff.Mode.SRC;
            break;
        case SOURCE_ATOP:
            porterMode = PorterDuff.Mode.SRC_ATOP;
            break;
        case SOURCE_IN:
            porterMode = PorterDuff.Mode.SRC_IN;
            break;
        case SOURCE_OUT:
            porterMode = PorterDuff.Mode.SRC_OUT;
            break;
        case SOURCE_OVER:
            porterMode = PorterDuff.Mode.SRC_OVER;
            break;
        case DESTINATION_ATOP:
            porterMode = PorterDuff.Mode.DST_ATOP;
            break;
        case DESTINATION_IN:
            porterMode = PorterDuff.Mode.DST_IN;
            break;
        case DESTINATION_OUT:
            porterMode = PorterDuff.Mode.DST_OUT;
            break;
        case DESTINATION_OVER:
            porterMode = PorterDuff.Mode.DST_OVER;
            break;
        case LIGHTER:
            porterMode = PorterDuff.Mode.ADD;
            break;
        case XOR:
            porterMode = PorterDuff.Mode.XOR;
            break;
        default:
            assert false;
        }
        // An unmatched mode with assertions off leaves the previous transfer mode in place.
        if (porterMode !=  null)
            imagePaint.setXfermode(new PorterDuffXfermode(porterMode));
    }

    @Override
    public void setLineCap(LineCap cap) {
        switch (cap) {
        case BUTT:
            strokePaint.setStrokeCap(Paint.Cap.BUTT);
            break;
        case ROUND:
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            break;
        case SQUARE:
            strokePaint.setStrokeCap(Paint.Cap.SQUARE);
            break;
        default:
            assert false;
        }
    }

    @Override
    public void setLineJoin(LineJoin join) {
        switch (join) {
        case BEVEL:
            strokePaint.setStrokeJoin(Paint.Join.BEVEL);
            break;
        case ROUND:
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            break;
        case MITER:
            strokePaint.setStrokeJoin(Paint.Join.MITER);
            break;
        default:
            assert false;
        }
    }

    /**
     * Width is a length, so it is scaled to pixels; the miter limit is a ratio and is passed
     * unscaled.
     */
    @Override
    public void setLineWidth(float lineWidth) {
        strokePaint.setStrokeWidth(lineWidth * scale);
    }

    @Override
    public void setMiterLimit(float miterLimit) {
        strokePaint.setStrokeMiter(miterLimit);
    }

    /**
     * Radius and offset are converted to pixels; the shadow is set on strokePaint.
     */
    @Override
    public void setShadow(Shadow shadow) {
        strokePaint.setShadowLayer(shadow.radius() * scale,
                                   shadow.offset().x() * scale,
                                   shadow.offset().y() * scale,
                                   toArgb(shadow.color()));
    }

    @Override
    public void setStrokeColor(Color color) {
        strokePaint.setShader(null);
        strokePaint.setColor(toArgb(color));
    }

    @Override
    public void setStrokeGradient(Gradient gradient) {
        strokePaint.setShader(((GradientShader)gradient).getShader());
    }

    @Override
    public void setStrokePattern(Pattern pattern) {
        strokePaint.setShader(((PatternShader)pattern).getShader());
    }

    /**
     * START is treated as LEFT and END as RIGHT, with no regard to text direction.
     */
    @Override
    public void setTextAlign(TextAlign textAlign) {
        switch (textAlign) {
            case START:
            case LEFT:
                strokePaint.setTextAlign(Paint.Align.LEFT);
                fillPaint.setTextAlign(Paint.Align.LEFT);
                break;
            case END:
            case RIGHT:
                strokePaint.setTextAlign(Paint.Align.RIGHT);
                fillPaint.setTextAlign(Paint.Align.RIGHT);
                break;
            case CENTER:
                strokePaint.setTextAlign(Paint.Align.CENTER);
                fillPaint.setTextAlign(Paint.Align.CENTER);
                break;
            default:
                assert false;
        }
    }

    @Override
    public void setTextBaseline(TextBaseline baseline) {
        this.textBaseline = baseline;
    }

    /**
     * Compares the logical size so an unchanged call keeps the cached metrics.
     */
    @Override
    public void setTextSize(float size) {
        if (this.textSize != size) {
            this.textSize = size;
            // Example: size 12 at scale 2 sets both paints to 24 pixels.
            final float scaledSize = size * scale;
            fillPaint.setTextSize(scaledSize);
            strokePaint.setTextSize(scaledSize);
            cachedMetrics = null;
        }
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setSmoothing(boolean smoothed) {
        imagePaint.setFilterBitmap(smoothed);
    }

    /**
     * Fewer than two intervals removes dashing. Example: [4, 2] with phase 1 at scale 2 becomes
     * [8, 4] with phase 2.
     */
    @Override
    public void setLineDash(float[] intervals, float phase) {
        if (intervals.length >= 2) {
            final float[] scaledIntervals = new float[intervals.length];
            for (int i = 0; i < scaledIntervals.length; i++)
                scaledIntervals[i] = intervals[i] * scale;
            strokePaint.setPathEffect(new DashPathEffect(scaledIntervals, phase * scale));
        }
        else {
            strokePaint.setPathEffect(null);
        }
    }

    /**
     * Angles are in degrees, and the bounding square is scaled into pixels.
     */
    @Override
    public void arc(float x, float y, float radius, float start, float end, boolean counterclockwise) {
        final RectF arcRect = new RectF((x - radius) * scale, (y - radius) * scale,
                                        (x + radius) * scale, (y + radius) * scale);

        // A sweep of 360 or more becomes two half arcs starting at angle 0, because arcTo treats
        // its sweep modulo 360 and could not draw a full turn.
        if (360 <= (counterclockwise ? start - end : end - start)) {
            path.arcTo(arcRect, 0, 180);
            path.arcTo(arcRect, 180, 180);
            return;
        }
        // Java float remainder keeps the dividend's sign, so 360 is added before a second
        // remainder. Example: -30 gives 330, and 400 gives 40.
        start = (start % 360 + 360) % 360;
        end = (end % 360 + 360) % 360;

        // The same span is traced clockwise from end to start. Example: start 90, end 0 gives a
        // sweep of 450, which arcTo reduces to 90.
        if (counterclockwise) {
            path.arcTo(arcRect, end, start+360-end);
        } else {
            // Clockwise sweep from start, wrapping through 0. Example: start 350, end 10 gives (10
            // - 350 + 360) % 360 = 20.
            path.arcTo(arcRect, start, (end-start+360)%360);
        }
    }

    /**
     * Tangent arcs are not supported; the call always throws.
     */
    @Override
    public void arcTo(float x1, float y1, float x2, float y2, float radius) {
        throw new UnsupportedOperationException();
    }

    /**
     * Replaces the path outright, so previously added segments are gone for later fill, stroke or
     * clip.
     */
    @Override
    public void beginPath() {
        path = new Path();
    }

    @Override
    public void bezierCurveTo(float cp1x, float cp1y, float cp2x, float cp2y, float x, float y) {
        path.cubicTo(cp1x*scale, cp1y*scale, cp2x*scale, cp2y*scale, x*scale, y*scale);
    }

    @Override
    public void clearRect(float x, float y, float width, float height) {
        waitForRender();
        // clearPaint writes transparent pixels and ignores the composite mode and alpha set on
        // imagePaint.
        canvas.drawRect(x * scale, y * scale, (x + width) * scale, (y + height) * scale, clearPaint);
    }

    /**
     * Removes shadows from both paints.
     */
    @Override
    public void clearShadow() {
        waitForRender();
        strokePaint.clearShadowLayer();
        fillPaint.clearShadowLayer();
    }

    /**
     * Intersects the canvas clip with the current path, which is already in pixel coordinates.
     */
    @Override
    public void clip() {
        canvas.clipPath(path);
    }

    @Override
    public void closePath() {
        path.close();
    }

    /**
     * Endpoints are scaled, colors are packed by toArgbArray, and stops go through unchanged;
     * CLAMP extends the end colors beyond the endpoints.
     */
    @Override
    public Gradient createLinearGradient(float x0, float y0, float x1, float y1,
                                         Color[] colors, float[] stops) {
        return new GradientShader(new LinearGradient(
            x0 * scale, y0 * scale, x1 * scale, y1 * scale,
            toArgbArray(colors), stops, Shader.TileMode.CLAMP));
    }

    /**
     * Builds a single-circle gradient centred on the scaled point with a scaled radius.
     */
    @Override
    public Gradient createRadialGradient(float x0, float y0, float radius,
                                         Color[] colors, float[] stops) {
        return new GradientShader(new RadialGradient(
            x0 * scale, y0 * scale, radius * scale,
            toArgbArray(colors), stops, Shader.TileMode.CLAMP));
    }

    /**
     * Tiles the image in both directions.
     */
    @Override
    public Pattern createPattern(Image image) {
        final Bitmap imageBitmap = imageBitmap(image);
        // Images with no bitmap get a null shader, so setting that pattern removes the shader and
        // the paint's color is used instead.
        return imageBitmap == null ? new PatternShader(null) :
            new PatternShader(new BitmapShader(imageBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    /**
     * Draws the whole bitmap into the image's logical size times scale, so the image's own pixel
     * density does not change its size here.
     */
    @Override
    public void drawImage(Image image, float dx, float dy) {
        waitForRender();
        final Bitmap imageBitmap = imageBitmap(image);
        if (imageBitmap != null) {
            canvas.drawBitmap(imageBitmap,
                              new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight()),
                              new RectF(dx*scale, dy*scale,
                                        (dx+image.getWidth())*scale, (dy+image.getHeight())*scale),
                              imagePaint);
        }
    }

    @Override
    public void drawImageScaled(Image image, float dx, float dy, float dw, float dh) {
        waitForRender();
        final Bitmap imageBitmap = imageBitmap(image);
        if (imageBitmap != null) {
            canvas.drawBitmap(imageBitmap,
                              new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight()),
                              new RectF(dx*scale, dy*scale, (dx+dw)*scale, (dy+dh)*scale),
                              imagePaint);
        }
    }

    /**
     * Source coordinates are in the image's logical units; drawBitmapRect converts them with the
     * image's own scale.
     */
    @Override
    public void drawImageClipped(Image image, float sx, float sy, float sw, float sh,
                                 float dx, float dy, float dw, float dh) {
        waitForRender();
        final Bitmap imageBitmap = imageBitmap(image);
        if (imageBitmap != null)
            drawBitmapRect(imageBitmap, imageScale(image), sx, sy, sw, sh, dx, dy, dw, dh);
    }

    /**
     * Source edges are rounded to whole image pixels. Example: sx 1.3 at imageScale 2 gives 2.6,
     * which rounds to 3.
     */
    private void drawBitmapRect(Bitmap bitmap, float imageScale,
                                float sx, float sy, float sw, float sh,
                                float dx, float dy, float dw, float dh)
    {
        canvas.drawBitmap(
            bitmap,
            new Rect(Math.round(sx*imageScale), Math.round(sy*imageScale),
                     Math.round((sx + sw)*imageScale), Math.round((sy + sh)*imageScale)),
            new RectF(dx*scale, dy*scale, (dx+dw)*scale, (dy+dh)*scale),
            imagePaint
        );
    }
    /**
     * The sx and sy values are the grid lines of the source and the dx and dy values those of the
     * destination, from the top-left 0 through to 3.
     */
    @Override
    public void drawImageRegion(@Nonnull Image image,
                                float sx0, float sy0, float sx1, float sy1,
                                float sx2, float sy2, float sx3, float sy3,
                                float dx0, float dy0, float dx1, float dy1,
                                float dx2, float dy2, float dx3, float dy3)
    {
        waitForRender();
        final Bitmap imageBitmap = imageBitmap(image);
        if (imageBitmap != null) {
            // draws the image as a 3x3 grid of source and destination cells
            final float imageScale = imageScale(image);
            // One source pixel expressed in the image's logical units. The centre cells sample at
            // least this much, so a zero-width centre still stretches one pixel. Example:
            // imageScale 2 gives 0.5.
            final float epsilon = 1 / imageScale;
            // Anti-aliasing is off while the cells are drawn and restored afterwards.
            final boolean oldAntiAlias = imagePaint.isAntiAlias();
            imagePaint.setAntiAlias(false);

            {
                // Left column, drawn when it has source width; each cell within it is drawn only
                // when its row has height.
                if(sx0<sx1) {
                    final float dWidth = dx1-dx0;
                    final float sWidth = sx1-sx0;
                {
                if(sy0<sy1)
                    drawBitmapRect(imageBitmap, imageScale, sx0,sy0, sWidth,sy1-sy0, dx0,dy0, dWidth,dy1-dy0);
                if(dy1<dy2)
                    drawBitmapRect(imageBitmap, imageScale, sx0,sy1, sWidth,Math.max(sy2-sy1,epsilon), dx0,dy1, dWidth,dy2-dy1);
                if(sy2<sy3)
                    drawBitmapRect(imageBitmap, imageScale, sx0,sy2, sWidth,sy3-sy2, dx0,dy2, dWidth,dy3-dy2);
                }}

                // Middle column, drawn when its destination is wider than zero. Its source width
                // is at least epsilon.
                if(dx1<dx2) {{
                    final float dWidth = dx2-dx1;
                    float widthLimit = Math.max(sx2-sx1,epsilon);
                    final float sWidth = widthLimit;
                if(sy0<sy1)
                    drawBitmapRect(imageBitmap, imageScale, sx1,sy0, sWidth,sy1-sy0, dx1,dy0, dWidth,dy1-dy0);
                if(dy1<dy2)
                    drawBitmapRect(imageBitmap, imageScale, sx1,sy1, sWidth,Math.max(sy2-sy1,epsilon), dx1,dy1, dWidth,dy2-dy1);
                if(sy2<sy3)
                    drawBitmapRect(imageBitmap, imageScale, sx1,sy2, sWidth,sy3-sy2, dx1,dy2, dWidth,dy3-dy2);
                }}

                // Right column, with the same row tests as the left one.
                if(sx2<sx3) {
                    final float dWidth = dx3-dx2;
                    final float sWidth = sx3-sx2;
                {
                if(sy0<sy1)
                    drawBitmapRect(imageBitmap, imageScale, sx2,sy0, sWidth,sy1-sy0, dx2,dy0, dWidth,dy1-dy0);
                if(dy1<dy2)
                    drawBitmapRect(imageBitmap, imageScale, sx2,sy1, sWidth,Math.max(sy2-sy1,epsilon), dx2,dy1, dWidth,dy2-dy1);
                if(sy2<sy3)
                    drawBitmapRect(imageBitmap, imageScale, sx2,sy2, sWidth,sy3-sy2, dx2,dy2, dWidth,dy3-dy2);
                }}
            }
            imagePaint.setAntiAlias(oldAntiAlias);
        }
    }

    @Override
    public void fill() {
        waitForRender();
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public void fillRect(float x, float y, float width, float height) {
        waitForRender();
        canvas.drawRect(x*scale, y*scale, (x+width)*scale, (y+height)*scale, fillPaint);
    }

    /**
     * Draws the whole string with the fill paint.
     */
    @Override
    public void fillText(String text, float x, float y) {
        drawTextInternal(text, 0, text.length(), x, y, fillPaint);
    }

    /**
     * Draws the string with the fill paint, shrinking it to fit maxWidth when it is too wide.
     */
    @Override
    public void fillTextWidth(String text, float x, float y, float maxWidth) {
        drawTextScaled(text, x, y, maxWidth, fillPaint);
    }

    /**
     * Takes and returns y in pixels, because the metrics are measured at the pixel text size.
     */
    private float alignBaseline(float y, Paint paint) {
        switch (textBaseline) {
        case ALPHABETIC:
        case IDEOGRAPHIC:
            break;
        // Moves the baseline up by the bottom extent so the lowest ink sits on y.
        case BOTTOM:
            y -= currentMetrics().metrics.bottom;
            break;
        // top is negative, so subtracting it moves the baseline down. Example: top -20 and y 100
        // give 120.
        case HANGING:
        case TOP:
            y -= currentMetrics().metrics.top;
            break;
        // Half the ascent is subtracted; ascent is negative, so an ascent of -18 moves y down by
        // 9.
        case MIDDLE:
            y -= currentMetrics().metrics.ascent/2;
            break;
        default:
            assert false;
        }
        return y;
    }

    /**
     * Returns the full height from top to bottom in logical units. Example: top -20, bottom 6 at
     * scale 2 gives 13.
     */
    @Override
    public float getAscent() {
        return (-currentMetrics().metrics.top + currentMetrics().metrics.bottom)/scale;
    }

    /**
     * Each Paint value is negated and divided by scale. Example: ascent -18 at scale 2 is passed
     * as 9.
     */
    @Override
    public FontMetrics getFontMetrics() {
        final Paint.FontMetrics metrics = currentMetrics().metrics;
        return FontMetricsFactory.getInstance().measureFont(
            -metrics.ascent/scale, -metrics.top/scale,
            -metrics.descent/scale, (-metrics.top+metrics.bottom)/scale);
    }

    /**
     * Hit testing is not supported; the call always throws.
     */
    @Override
    public boolean isPointInPath(float x, float y) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void lineTo(float x, float y) {
        path.lineTo(x * scale, y * scale);
    }

    /**
     * Wraps the logical width from measureWidth over the whole string.
     */
    @Override
    public TextMetrics measureText(String text) {
        return FontMetricsFactory.getInstance().measureText(measureWidth(text, 0, text.length()));
    }

    @Override
    public void drawText(CharSequence chars, int start, int end, float x, float y) {
        drawTextInternal(chars, start, end, x, y, fillPaint);
    }

    /**
     * Coordinates are scaled first, and the baseline is then shifted in pixel space.
     */
    private void drawTextInternal(CharSequence chars, int start, int end, float x, float y, Paint paint) {
        waitForRender();
        x *= scale;
        y *= scale;
        y = alignBaseline(y, paint);
        // A face that is not ready is drawn directly as text.
        if (!textStyle.isReady()) {
            canvas.drawText(chars, start, end, x, y, paint);
        }
        else {
            // The outline buffer is made once and then reset for each use.
            if (textPath == null)
                textPath = new Path();
            else
                textPath.reset();
            // A ready face is drawn as a glyph outline path using the same paint, so fill and
            // stroke both apply.
            paint.getTextPath(chars.toString(), start, end, x, y, textPath);
            canvas.drawPath(textPath, paint);
        }
    }

    /**
     * Zero or negative maxWidth draws nothing.
     */
    private void drawTextScaled(String text, float x, float y, float maxWidth, Paint paint) {
        if (!(maxWidth <= 0)) {
            waitForRender();
            maxWidth *= scale;
            // Width is measured with fillPaint even when stroking, in pixels like the scaled
            // maxWidth.
            final float measureSum = fillPaint.measureText(text);
            if (measureSum <= maxWidth) {
                drawTextInternal(text, 0, text.length(), x, y, paint);
            } else {
                final float oldTextSize = textSize;
                // Scales the logical size by the ratio of widths. Example: size 10 at scale 2,
                // maxWidth 50 gives 100 pixels; a 200-pixel text drops to size 5.
                setTextSize(maxWidth*oldTextSize/measureSum);
                drawTextInternal(text, 0, text.length(), x, y, paint);
                // Restores the size; each setTextSize call here also clears cachedMetrics.
                setTextSize(oldTextSize);
            }
        }
    }

    /**
     * An empty or reversed range returns 0.
     */
    @Override
    public float measureWidth(CharSequence text, int start, int end) {
        float measureSum = 0;
        if (start < end)
            if (!textStyle.isReady()) {
                measureSum += fillPaint.measureText(text, start, end);
            }
            else {
                // With a ready face, each character is measured alone, and CJK characters are
                // widened to at least charWidth.
                final float vanilla = currentMetrics().charWidth;
                for (; start < end; start++) {
                    final char currentChar = text.charAt(start);
                    singleChar[0] = currentChar;
                    measureSum += isCjkChar(currentChar, fillPaint) ? Math.max(fillPaint.measureText(singleChar, 0,1), vanilla) : fillPaint.measureText(singleChar, 0,1);
                }
            }
        // Example: a total of 30 pixels at scale 2 returns 15.
        return measureSum * inverseScale;
    }

    /**
     * Covers the CJK symbol, kana, unified ideograph, compatibility form and fullwidth ranges
     * checked below.
     */
    private static boolean isCjkChar(char currentChar, Paint paint) {
        return
            0x3000 <= currentChar && currentChar <= 0x30ff || // CJK punctuations and Japanese
            0x4e00 <= currentChar && currentChar <= 0x9fff || // CJK Ideographs
            0xfe30 <= currentChar && currentChar <= 0xfe4f ||
            0xff00 <= currentChar && currentChar <= 0xff60;
    }

    /**
     * Returns how many characters starting at start fit in maxWidth, and writes their logical
     * width to measuredWidth[0] when that array is given.
     */
    @Override
    public int breakText(CharSequence text, int start, int end, boolean measureForwards,
                         float maxWidth, float[] measuredWidth) {
        int extent = 0;
        // Converted to pixels to match the paint's measurements.
        maxWidth *= scale;
        if (!textStyle.isReady()) {
            // The result is capped to the length of the range.
            extent = Math.min(end-start,
                fillPaint.breakText(text, start, end, measureForwards, maxWidth, measuredWidth));
            if (measuredWidth != null)
                measuredWidth[0] = measuredWidth[0] * inverseScale;

            // extend the break while the next character still fits
            while (start + extent + 1 <= end &&
                   fillPaint.measureText(text, start, start+extent+1) <= maxWidth)
                extent++;
        }
        else {
            // Greedy walk forward from start, using the same per-character widths as measureWidth.
            final float vanilla = currentMetrics().charWidth;
            float measureSum = 0;
            while (start < end) {
                final char currentChar = text.charAt(start);
                singleChar[0] = currentChar;
                final float curLength = isCjkChar(currentChar, fillPaint) ?
                    Math.max(fillPaint.measureText(singleChar, 0,1), vanilla)
                    : fillPaint.measureText(singleChar, 0,1);
                // When the next character would overflow, the first character is still taken, so a
                // non-empty range returns at least 1. Example: a 20-pixel limit with widths 8, 8,
                // 8 returns 2 with 16 pixels.
                if (maxWidth < measureSum + curLength) {
                    if (extent == 0) {
                        // always take at least one character
                        extent++;
                        measureSum += curLength;
                    }
                    break;
                }
                measureSum += curLength;
                extent++;
                start++;
            }
            // Reports the accumulated width in logical units.
            if (measuredWidth != null)
                measuredWidth[0] = measureSum * inverseScale;
        }
        return extent;
    }

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x * scale, y * scale);
    }

    @Override
    public void quadraticCurveTo(float cpx, float cpy, float x, float y) {
        path.quadTo(cpx * scale, cpy * scale, x * scale, y * scale);
    }

    @Override
    public void rect(float x, float y, float width, float height) {
        // Adds a closed counter-clockwise rectangle in pixel coordinates.
        path.addRect(x * scale, y * scale, (x + width) * scale, (y + height) * scale, Path.Direction.CCW);
    }

    @Override
    public void restore() {
        canvas.restore();
    }

    /**
     * Rotation and scale factors have no units, so they are passed to the canvas unchanged.
     */
    @Override
    public void rotate(float degrees) {
        canvas.rotate(degrees);
    }

    @Override
    public void save() {
        canvas.save();
    }

    @Override
    public void scale(float x, float y) {
        canvas.scale(x, y);
    }

    /**
     * Replaces the whole canvas matrix. The linear terms are kept as given and the translation is
     * scaled to pixels.
     */
    @Override
    public void setTransform(float m11, float m21, float m12, float m22, float m14, float m24) {
        final Matrix newMatrix = new Matrix();
        // Matrix.setValues takes rows in order: the first row is m11, m12 and the x translation,
        // the second is m21, m22 and the y translation, and the last is the identity row.
        newMatrix.setValues(new float[] { m11, m12, m14*scale, m21, m22, m24*scale, 0, 0, 1 });
        canvas.setMatrix(newMatrix);
    }

    @Override
    public void stroke() {
        waitForRender();
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public void strokeRect(float x, float y, float width, float height) {
        waitForRender();
        canvas.drawRect(x*scale, y*scale, (x+width)*scale, (y+height)*scale, strokePaint);
    }

    @Override
    public void strokeText(String text, float x, float y) {
        drawTextInternal(text, 0, text.length(), x, y, strokePaint);
    }

    @Override
    public void strokeTextWidth(String text, float x, float y, float maxWidth) {
        drawTextScaled(text, x, y, maxWidth, strokePaint);
    }

    /**
     * Builds the same matrix as setTransform and combines it with the current one.
     */
    @Override
    public void multiplyTransform(float m11, float m21, float m12, float m22, float m14, float m24) {
        final Matrix oldMatrix = canvas.getMatrix();
        final Matrix newMatrix = new Matrix();
        newMatrix.setValues(new float[] { m11, m12, m14*scale, m21, m22, m24*scale, 0, 0, 1 });
        // preConcat applies the new transform to coordinates before the existing one.
        oldMatrix.preConcat(newMatrix);
        canvas.setMatrix(oldMatrix);
    }

    /**
     * Offsets are scaled to pixels, unlike rotate and scale.
     */
    @Override
    public void translate(float x, float y) {
        canvas.translate(x * scale, y * scale);
    }

    /**
     * Quality from 0 to 1 becomes 0 to 100, clamped. Example: 0.85 gives 85. A failed compress
     * returns an error future holding an IOException.
     */
    @Override
    public Future<ByteBuffer> encodeJpeg(float quality) {
        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        return bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, Math.round(100*quality))), outStream) ?
            Future.valueOf(ByteBuffer.wrap(outStream.toByteArray())) : Future.<ByteBuffer>errorOf(new IOException());
    }

    /**
     * PNG is lossless, so the quality argument to compress has no effect.
     */
    @Override
    public Future<ByteBuffer> encodePng() {
        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream) ?
            Future.valueOf(ByteBuffer.wrap(outStream.toByteArray())) : Future.<ByteBuffer>errorOf(new IOException());
    }

    /**
     * Encodes first, then hands the bytes to JpegUploadThen to produce the saved URI.
     */
    @Override
    public Future<URI> saveJpegToPhotosAlbum(float quality) {
        return encodeJpeg(quality).then(new JpegUploadThen(this));
    }

    /**
     * Encodes the bitmap as PNG, then hands the bytes to PngUploadThen to produce the saved URI.
     */
    @Override
    public Future<URI> savePngToPhotosAlbum() {
        return encodePng().then(new PngUploadThen(this));
    }

    /**
     * Reports the same flag that setVisible writes.
     */
    @Override
    public boolean isMipmapAllowed() {
        return mipmapAllowed;
    }

    @Override
    public void setVisible(boolean visible) {
        mipmapAllowed = visible;
    }

    /*
     * On Android, reports whether the typeface lacks a glyph (measures narrower than one pixel)
     * for any of the listed full-width and CJK punctuation characters.
     */
    public boolean hasCjkFallback(Typeface typeface) {
        // Leaves fillPaint with this typeface and size 32; the typeface field and cachedMetrics
        // are not updated.
        fillPaint.setTypeface(typeface);
        fillPaint.setTextSize(32);

        // Off Android the && stops before any measuring. Otherwise the || stops at the first range
        // with a hit.
        return DeviceRegistry.getInstance().getSystemType() == SystemType.ANDROID && (
               hasGlyphsInRange((char)0x00B0,(char)0x00B0) || // DEGREE SIGN
               hasGlyphsInRange((char)0x2033,(char)0x2033) || // DOUBLE PRIME
               hasGlyphsInRange((char)0x2329,(char)0x232A) || // LEFT, RIGHT-POINTING ANGLE BRACKET
               hasGlyphsInRange((char)0x3001,(char)0x3002) || // IDEOGRAPHIC COMMA, DOT
               hasGlyphsInRange((char)0x3018,(char)0x3019) || // WHITE LEFT, RIGHT TORTOISE SHELL BRACKET
               hasGlyphsInRange((char)0x301D,(char)0x301F) || // REVERSED DOUBLE PRIME QUOTATION MARK
               hasGlyphsInRange((char)0xFF01,(char)0xFF01) || // FULLWIDTH EXCLAMATION MARK
               hasGlyphsInRange((char)0xFF08,(char)0xFF09) || // FULLWIDTH LEFT, RIGHT PARENTHESIS
               hasGlyphsInRange((char)0xFF0C,(char)0xFF0C) || // FULLWIDTH COMMA
               hasGlyphsInRange((char)0xFF0E,(char)0xFF0E) || // FULLWIDTH FULL STOP
               hasGlyphsInRange((char)0xFF1A,(char)0xFF1B) || // FULLWIDTH COLON, SEMICOLON
               hasGlyphsInRange((char)0xFF1F,(char)0xFF1F) || // FULLWIDTH QUESTION MARK
               hasGlyphsInRange((char)0xFF3B,(char)0xFF3B) || // FULLWIDTH LEFT SQUARE BRACKET
               hasGlyphsInRange((char)0xFF3D,(char)0xFF3D) || // FULLWIDTH RIGHT SQUARE BRACKET
               hasGlyphsInRange((char)0xFF5B,(char)0xFF5B) || // FULLWIDTH LEFT CURLY BRACKET
               hasGlyphsInRange((char)0xFF5D,(char)0xFF5D) || // FULLWIDTH RIGHT CURLY BRACKET
               hasGlyphsInRange((char)0xFF5F,(char)0xFF60)    // FULLWIDTH LEFT, RIGHT WHITE PARENTHESIS
               );
    }
    /**
     * Both ends are inclusive. The method returns true at the first character narrower than one
     * pixel.
     */
    private boolean hasGlyphsInRange(char start, char end) {
        char[] buffer = new char[1];
        for (char c = start; c <= end; c++) {
            buffer[0] = c;
            if (fillPaint.measureText(buffer, 0,1) < 1.0f)
                return true;
        }
        return false;
    }

    /**
     * Tries a layer adapter, then a canvas context adapter. Any other image gives null, and the
     * draw methods skip it.
     */
    static private Bitmap imageBitmap(Image image) {
        ManagedLayer canvasOp = image.getAdapter(ManagedLayer.class);
        if(canvasOp != null) {
            return ((TextureSource)canvasOp).createBitmap();
        }
        else {
            CanvasContext canvasContext = image.getAdapter(CanvasContext.class);
            if(canvasContext != null) {
                return ((TextureSource)canvasContext).createBitmap();
            }
            return null;
        }
    }
    /**
     * Falls back to 1 for images with neither adapter, treating their logical units as pixels.
     */
    static private float imageScale(Image image) {
        ManagedLayer canvasOp = image.getAdapter(ManagedLayer.class);
        if(canvasOp != null) {
            return ((TextureSource)canvasOp).getScale();
        }
        else {
            CanvasContext canvasContext = image.getAdapter(CanvasContext.class);
            if(canvasContext != null) {
                return ((TextureSource)canvasContext).getScale();
            }
            return 1;
        }
    }
    /**
     * Clamps each channel to 0..255 and packs them as alpha, red, green, blue. Example: red 1,
     * green 0.5, blue 0, alpha 1 gives 0xFFFF8000.
     */
    static int toArgb(Color color) {
        return Math.max(0, Math.min(0xff, Math.round(color.alpha()*0xff))) << 24 |
            Math.max(0, Math.min(0xff, Math.round(color.red()*0xff))) << 16 |
            Math.max(0, Math.min(0xff, Math.round(color.green()*0xff))) << 8 |
            Math.max(0, Math.min(0xff, Math.round(color.blue()*0xff))) << 0;
    }
    /**
     * Converts each color in order with toArgb, giving an array of the same length.
     */
    static int[] toArgbArray(Color[] colors) {
        int[] argbValues = new int[colors.length];
        for (int i = 0; i < colors.length; i++)
            argbValues[i] = toArgb(colors[i]);
        return argbValues;
    }
}
