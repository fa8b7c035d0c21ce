/*
 * For each new video frame, posts a FrameUpdater to the render thread, because the surface texture
 * must be updated where its GL texture lives. The initializer and the onReady callback are passed
 * along with it.
 */
package com.lanrotro.appfront.layer;

import android.graphics.SurfaceTexture;

import com.lanrotro.appfront.layer.displaylist.DisplayListManager;

class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    final TextureInitializer initializer;
    private final DisplayListManager displayList;
    private final Runnable onReady;

    FrameAvailableListener(TextureInitializer initializer, DisplayListManager displayList, Runnable onReady) {
        this.initializer = initializer;
        this.displayList = displayList;
        this.onReady = onReady;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        displayList.postToRenderThread2(new FrameUpdater(this, surfaceTexture, onReady));
    }
}
