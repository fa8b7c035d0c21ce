/*
 * Layer that shows a player's video through a GL texture. Construction marks the player busy and
 * posts texture setup to the render thread. Frames then flow through FrameAvailableListener and
 * FrameUpdater into the shared textureId, transformMatrix and frameFuture fields, which
 * FrameResult reads when drawn. onReleased drops the Surface, frees the GL objects on the render
 * thread and clears the busy mark.
 */
package com.lanrotro.appfront.layer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import appfront.executor.Future;
import appfront.executor.FutureValue;
import appfront.executor.Priority;

import com.lanrotro.appfront.Drawable2;
import com.lanrotro.appfront.Player;
import com.lanrotro.appfront.VideoPlayer;
import com.lanrotro.appfront.graphics.RefCountedObject;
import com.lanrotro.appfront.layer.displaylist.DisplayListManager;
import com.lanrotro.appfront.layer.displaylist.DisplayListObserver;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VideoLayer extends RefCountedObject {
    @Nullable
    SurfaceTexture surfaceTexture;
    @Nullable
    Surface surface;
    /**
     * Zero until the render thread creates the texture, and zero again after release.
     */
    int textureId;
    @Nonnull
    float[] transformMatrix = new float[16];
    /**
     * Completed when the first frame arrives. isReady and getClipRegion read it.
     */
    @Nonnull
    FutureValue<Drawable2> frameFuture = new FutureValue<>();
    @Nonnull
    private DisplayListManager displayList;
    @Nonnull
    VideoPlayer mediaPlayer;

    public VideoLayer(@Nonnull DisplayListManager displayList, @Nonnull Player player, @Nonnull Runnable onReady) {
        this.displayList = displayList;
        // The player must be a VideoPlayer, or this cast throws.
        mediaPlayer = (VideoPlayer) player;
        // Balanced by removeBusy in onReleased.
        mediaPlayer.addBusy();

        // set up the texture on the render thread
        displayList.postToRenderThread2(new TextureInitializer(this, displayList, onReady));
    }

    @Override
    public Future<Layer2> preload(Priority priority) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isReady() {
        return frameFuture.isDone();
    }

    @Override
    public void release() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setVisible(boolean flag) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isDirty() {
        // Always dirty, so every frame is redrawn.
        return true;
    }

    @Override
    public DisplayListObserver getClipRegion() {
        return (DisplayListObserver) frameFuture.peek();
    }

    @Override
    public float getWidth() {
        return getVideoWidth();
    }

    @Override
    public float getHeight() {
        return getVideoHeight();
    }

    /**
     * Sizes come straight from the underlying player, and getScale stays at 1.
     */
    public int getVideoWidth() {
        return mediaPlayer.getPlayer().getVideoWidth();
    }

    public int getVideoHeight() {
        return mediaPlayer.getPlayer().getVideoHeight();
    }

    @Override
    public float getScale() {
        return 1.0F;
    }

    @Override
    protected void onReleased() {
        // The Surface is released on the calling thread, while the texture objects are freed on
        // the render thread where they were made.
        if (surface != null) {
            surface.release();
            surface = null;
        }
        displayList.postToRenderThread2(new VideoReleaser(this));
        mediaPlayer.removeBusy();
    }
}
