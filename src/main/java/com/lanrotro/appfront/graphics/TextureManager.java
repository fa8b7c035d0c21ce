package com.lanrotro.appfront.graphics;

import appfront.executor.Done;
import appfront.executor.Executor;
import appfront.executor.ExecutorInternal;
import appfront.executor.Future;
import appfront.executor.Priority;
import appfront.executor.Then;

import com.lanrotro.appfront.Lifecycle;
import com.lanrotro.appfront.Throwables;
import com.lanrotro.appfront.layer.displaylist.DisplayListContextNative;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Turns canvases and decoded images into GL textures. Uploads run on a texture executor: a thread
 * of its own with an EGL context shared with the renderer's, or, when sharing fails, the render
 * thread itself. Textures still referenced are restamped with the renderer's generation each frame;
 * the others are deleted once the renderer no longer draws any generation that used them. With no
 * renderer GL context at all, no uploader is made and every texture request is cancelled at once.
 */
public class TextureManager {

    /**
     * Runs the uploads; all fields below except lock and the generations are used on it only.
     */
    Executor executor;

    AndroidTextureUploader uploader;

    /**
     * The shared context, ended by ShutdownTask.
     */
    Lifecycle listener;

    /**
     * Guards generation and pendingGeneration, which SizeListener writes as a pair.
     */
    final Object lock = new Object();

    /**
     * The generation the renderer last drew.
     */
    int generation = -1;

    /**
     * The oldest generation the renderer may still draw.
     */
    int pendingGeneration = -1;

    final Runnable releaseTask = new FlushTask(this);

    /**
     * The textures of the futures that are current; a superseded one is removed by
     * CancelFutureTask.
     */
    final Collection<GlTexture> textures = new HashSet<GlTexture>();

    /**
     * In single-context mode, set while FrameSignal has dispatchTask posted to the render thread.
     */
    final AtomicBoolean dispatchPending = new AtomicBoolean();

    /**
     * Runs the due tasks of the render-thread executor, then asks it to signal again.
     */
    final Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            if (dispatchPending.get() && !executor.isShutdown()) {
                while (ExecutorInternal.dispatch(executor)) {
                }
                ExecutorInternal.requestExecutorSignal(executor);
            }
        }
    };

    /**
     * Starts the texture executor. A non-zero renderer EGL context is shared through sharedContext
     * on a thread of its own; if that fails, the uploader is made on the render thread instead.
     * Blocks until the shared context has been tried.
     */
    public void start(@Nonnull DisplayListContextNative renderContext, @Nonnull final Lifecycle sharedContext,
            boolean highQuality, boolean disableMipmap, boolean gralloc) {
        executor = Executor.newThreadExecutor("TextureManager");
        listener = sharedContext;
        renderContext.getHost().addListener(new SizeListener(this));

        if (renderContext.getEGLContext2() == 0) {
            // Nothing to upload to: the executor refuses all work, so texture futures are cancelled
            // as soon as they are submitted.
            executor.shutdownNow();
            return;
        }

        // Run as a Then, so a failure to share reaches UploaderCallback instead of the executor's
        // uncaught handler.
        Future.valueOf(null).then(new Then<Object, Object>() {
            @Override
            public Future<Object> didSuccess(Object value) {
                sharedContext.onBegin();
                return Future.valueOf(null);
            }
        }, executor, Priority.SEND).done(new UploaderCallback(this, highQuality, disableMipmap, gralloc, null),
                executor, Priority.SEND);

        synchronized (TextureManager.class) {
            while (uploader == null && !executor.isShutdown()) {
                try {
                    TextureManager.class.wait();
                } catch (InterruptedException e) {
                    throw Throwables.sneakyError(e);
                }
            }
        }
        if (uploader == null) {
            renderContext.postToRenderThread2(new ContextInitTask(this, highQuality, disableMipmap, gralloc,
                    new DisplayListListener(this, renderContext), renderContext));
        }
    }

    /**
     * Releases the uploader and the shared context on the texture executor, then shuts it down.
     */
    public void stop() {
        executor.execute(new ShutdownTask(this), Priority.SEND);
    }

    int getGeneration() {
        synchronized (lock) {
            return generation;
        }
    }

    /**
     * Restamps the current textures with the drawn generation and deletes the textures that the
     * renderer no longer draws.
     */
    void updateTextures() {
        int current;
        int oldest;
        synchronized (lock) {
            current = generation;
            oldest = pendingGeneration;
        }
        if (uploader != null) {
            for (GlTexture texture : textures) {
                texture.setGeneration(current);
            }
            uploader.removeExpired(oldest);
        }
    }

    /**
     * Queues an upload of the source's bitmap on the texture executor.
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    Future<GlTexture> submitTexture(@Nonnull TextureSource source, @Nonnull Priority priority) {
        return executor.submit((Callable<GlTexture>) new TextureLoadCall(this, source), priority);
    }

    /**
     * Returns a latch that opens when the future is done. The latch is opened on the texture
     * executor itself, so a thread waiting on it does not hold it up.
     */
    @Nonnull
    CountDownLatch waitForTexture(@Nonnull Future<GlTexture> future) {
        final CountDownLatch latch = new CountDownLatch(1);
        if (future.isDone()) {
            latch.countDown();
        }
        else {
            future.done(new Done<GlTexture>() {
                @Override
                public void didSuccess(GlTexture value) {
                    latch.countDown();
                }

                @Override
                public void didFail(@Nonnull Throwable error) {
                    latch.countDown();
                }
            }, executor, Priority.SEND);
        }
        return latch;
    }

    /**
     * Retires a superseded texture future. It is handed on from the UI executor, after the flush
     * that shows its replacement.
     */
    void dispatchToUi(@Nonnull Future<GlTexture> future) {
        Executor.uiExecutor().execute(new ResultRunnable(this, new ExecuteTask(this, future)), Priority.RENDER);
    }
}
