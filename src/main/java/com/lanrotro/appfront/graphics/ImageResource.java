package com.lanrotro.appfront.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import appfront.executor.Executor;
import appfront.executor.Future;
import appfront.executor.FutureValue;
import appfront.executor.Priority;
import appfront.io.ResourceRequest;

import com.lanrotro.appfront.layer.DecodeResult;
import com.lanrotro.appfront.layer.Layer2;
import com.lanrotro.appfront.layer.displaylist.DisplayListObserver;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;

/**
 * An image decoded from encoded bytes (PNG, JPEG and the other formats BitmapFactory reads), given
 * as a buffer or loaded from a URI. prepare decodes it once and reports its size in logical units
 * (pixels divided by scale) and whether it has no alpha; preload hands the bitmap to the host as a
 * texture, the same way BitmapCanvas does.
 */
public class ImageResource extends CountedLayer implements TextureSource, DecodeResult {

    /**
     * Guards the bitmap between getBitmap readers and recycling in onReleased.
     */
    private final ReentrantReadWriteLock bitmapLock = new ReentrantReadWriteLock();
    private final TextRenderer renderContext;
    private final float scale;
    private final Future<ByteBuffer> data;
    /**
     * Completes with this image once decoded; ImageDecodeDone fails it when the bytes cannot be
     * loaded.
     */
    final FutureValue<DecodeResult> decodeResult = new FutureValue<DecodeResult>();
    private boolean decodeRequested;
    private Bitmap bitmap;
    private float width;
    private float height;
    private boolean opaque;
    private Future<Layer2> pendingResult;
    private Future<GlTexture> renderFuture;
    private Priority priority = Priority.BACKGROUND;
    private boolean mipmapAllowed = true;
    private CountDownLatch sendLatch;

    public ImageResource(TextRenderer renderContext, URI uri, float scale) {
        this(renderContext, new ResourceRequest(uri).executeAsBuffer(), scale);
    }

    public ImageResource(TextRenderer renderContext, ByteBuffer data, float scale) {
        this(renderContext, Future.valueOf(data), scale);
    }

    private ImageResource(TextRenderer renderContext, Future<ByteBuffer> data, float scale) {
        this.renderContext = renderContext;
        this.data = data;
        this.scale = scale;
    }

    /**
     * The decode runs on the calling executor at the given priority once the bytes are in; at SEND
     * priority with the bytes at hand it has run when this returns.
     */
    @Nonnull
    @Override
    public Future<DecodeResult> prepare(@Nonnull Priority priority) {
        assert checkAccess();
        if (!decodeRequested) {
            decodeRequested = true;
            data.done(new ImageDecodeDone(this), Executor.currentExecutor(), priority);
        }
        return decodeResult;
    }

    /**
     * Decodes now when the bytes are in but the decode has not run yet, so that prepare's result can
     * be peeked right after.
     */
    @Override
    public void suspend() {
        assert checkAccess();
        if (data.isSuccess()) {
            decode();
        }
    }

    /**
     * A second call does nothing. Bytes BitmapFactory cannot read fail the decode with IOException.
     */
    void decode() {
        if (!decodeResult.isDone()) {
            ByteBuffer encoded = data.peek().duplicate();
            byte[] bytes = new byte[encoded.remaining()];
            encoded.get(bytes);
            Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (decoded == null) {
                decodeResult.setError(new IOException("Cannot decode image"));
                return;
            }
            bitmap = decoded;
            width = decoded.getWidth() / scale;
            height = decoded.getHeight() / scale;
            opaque = !decoded.hasAlpha();
            decodeResult.setResult(this);
        }
    }

    /**
     * Decodes first if needed, then uploads. The Layer2 future is built once and reused until it is
     * cancelled or released.
     */
    @Override
    public Future<Layer2> preload(Priority priority) {
        assert checkAccess();
        this.priority = priority;
        if (pendingResult == null || pendingResult.isCancelled()) {
            pendingResult = prepare(priority).then(new ImageUploadThen(this), Executor.currentExecutor(), priority);
        }
        return pendingResult;
    }

    /**
     * At SEND priority a latch is recorded for getClipRegion, as in BitmapCanvas.
     */
    Future<Layer2> upload() {
        renderFuture = renderContext.getHost().submitTexture(this, priority);
        if (priority == Priority.SEND) {
            sendLatch = renderContext.getHost().waitForTexture(renderFuture);
        }
        return renderFuture.then(new LayerThen(this), Executor.currentExecutor(), Priority.RENDER);
    }

    @Override
    public boolean isReady() {
        assert checkAccess();
        return renderFuture != null &&
            (renderFuture.isSuccess() || (priority == Priority.SEND && !renderFuture.isError()));
    }

    /**
     * Drops the texture; a later preload uploads again. The decoded bitmap is kept until
     * onReleased.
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
        if (pendingResult != null) {
            pendingResult.cancel(false);
            pendingResult = null;
        }
    }

    @Override
    public DisplayListObserver getClipRegion() {
        assert checkAccess();
        if (priority == Priority.SEND && sendLatch != null) {
            try {
                sendLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return renderFuture != null ? renderFuture.peek() : null;
    }

    @Override
    protected void onReleased() {
        assert checkAccess();
        release();

        bitmapLock.writeLock().lock();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmapLock.writeLock().unlock();
    }

    /**
     * The decoded pixels, or null before the bytes have arrived.
     */
    @Override
    public Bitmap createBitmap() {
        suspend();
        return bitmap;
    }

    /**
     * On a non-null result the read lock stays held and the caller must call release2.
     */
    @Override
    public Bitmap getBitmap() {
        bitmapLock.readLock().lock();
        Bitmap actualBitmap = bitmap;
        if (actualBitmap == null) {
            bitmapLock.readLock().unlock();
        }
        return actualBitmap;
    }

    @Override
    public void release2() {
        bitmapLock.readLock().unlock();
    }

    @Override
    public void acquire() {
        // The pixels never change after decoding, so no drawing waits for an upload to finish.
    }

    @Override
    public boolean isMipmapAllowed() {
        return mipmapAllowed;
    }

    @Override
    public void setVisible(boolean visible) {
        mipmapAllowed = visible;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public boolean isDirty() {
        return opaque;
    }

    @Override
    public boolean isOpaque() {
        return opaque;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }
}
