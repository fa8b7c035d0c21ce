/*
 * Render-thread cleanup for a video layer. It releases the surface texture, deletes the GL texture
 * and replaces the frame future so isReady reports false again. Errors are logged, not thrown.
 */
package com.lanrotro.appfront.layer;

import android.opengl.GLES20;

import appfront.executor.FutureValue;

import java.util.logging.Level;
import java.util.logging.Logger;

class VideoReleaser implements Runnable {
    final VideoLayer layer;

    VideoReleaser(VideoLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        try {
            if (this.layer.surfaceTexture != null) {
                this.layer.surfaceTexture.release();
                this.layer.surfaceTexture = null;
            }

            if (this.layer.textureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{this.layer.textureId}, 0);
                // Zeroing the id stops later FrameUpdater runs from using the deleted texture.
                this.layer.textureId = 0;
            }

            this.layer.frameFuture = new FutureValue<>();
        } catch (Throwable e) {
            Logger.getLogger("VideoImage").log(Level.SEVERE, "failed disposing frame", e);
        }
    }
}
