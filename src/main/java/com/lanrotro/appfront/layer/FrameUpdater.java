/*
 * Runs on the render thread for each new frame. It latches the image into the texture and flips
 * the transform to a top-down origin. It copies the transform into the video layer when it changed
 * and completes the first-frame future. Finally it schedules a FrameDispatch on the UI thread.
 * Failures are logged, not rethrown.
 */
package com.lanrotro.appfront.layer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import appfront.executor.Executor;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

class FrameUpdater implements Runnable {
    final FrameAvailableListener listener;
    private final SurfaceTexture texture;
    private final Runnable onReady;
    private float[] matrix;

    FrameUpdater(FrameAvailableListener listener, SurfaceTexture texture, Runnable onReady) {
        this.listener = listener;
        this.texture = texture;
        this.onReady = onReady;
        this.matrix = new float[16];
    }

    @Override
    public void run() {
        // A zero id means the texture is not created yet or was deleted by VideoReleaser, so the
        // frame is skipped.
        if (listener.initializer.owner.textureId != 0) {
            try {
                this.texture.updateTexImage();

                // convert from upside-down to top-down origin
                this.texture.getTransformMatrix(this.matrix);
                // Adding column 1 into the translation and then negating column 1 maps input v to
                // 1 - v. The identity matrix, for example, becomes y' = 1 - y.
                this.matrix[12] += this.matrix[4];
                this.matrix[13] += this.matrix[5];
                this.matrix[14] += this.matrix[6];
                this.matrix[15] += this.matrix[7];
                this.matrix[4] = -this.matrix[4];
                this.matrix[5] = -this.matrix[5];
                this.matrix[6] = -this.matrix[6];
                this.matrix[7] = -this.matrix[7];

                // The changed flag later decides whether the UI thread forces a redraw or calls
                // onReady.
                boolean changed = !Arrays.equals(this.matrix, listener.initializer.owner.transformMatrix);
                if (changed) {
                    System.arraycopy(this.matrix, 0, listener.initializer.owner.transformMatrix, 0, listener.initializer.owner.transformMatrix.length);
                }

                // mark drawable as ready for use
                GLES20.glFlush();
                // Only the first frame completes the future. Later frames reach the drawable
                // through the shared fields.
                if (!listener.initializer.owner.frameFuture.isDone()) {
                    listener.initializer.owner.frameFuture.setResult(new FrameResult(this));
                }

                Executor executor = Executor.uiExecutor();
                if (executor != null && !executor.isShutdown()) {
                    executor.execute(new FrameDispatch(this, changed, onReady));
                }
            } catch (Throwable e) {
                Logger.getLogger("VideoImage").log(Level.SEVERE, "failed updating frame", e);
            }
        }
    }
}
