/*
 * Runs on the render thread to create the video layer's GL texture and the SurfaceTexture that
 * feeds it. It registers the frame listener, then leaves Surface creation to the UI thread.
 */
package com.lanrotro.appfront.layer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import appfront.executor.Executor;

import com.lanrotro.appfront.layer.displaylist.DisplayListManager;

class TextureInitializer implements Runnable {
    private final DisplayListManager displayList;
    private final Runnable onReady;
    final VideoLayer owner;

    TextureInitializer(VideoLayer owner, DisplayListManager displayList, Runnable onReady) {
        this.owner = owner;
        this.displayList = displayList;
        this.onReady = onReady;
    }

    @Override
    public void run() {
        int[] tid = new int[1];
        GLES20.glGenTextures(1, tid, 0);
        // A non-zero textureId is what FrameUpdater checks before touching the texture.
        owner.textureId = tid[0];

        owner.surfaceTexture = new SurfaceTexture(owner.textureId);
        owner.surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener(this, displayList, onReady));

        Executor executor = Executor.uiExecutor();
        // Without a live UI executor, no Surface is made and the player gets none.
        if (executor != null && !executor.isShutdown()) {
            // the surface is attached to the player on the UI thread
            executor.execute(new SurfaceCreator(this));
        }
    }

}
