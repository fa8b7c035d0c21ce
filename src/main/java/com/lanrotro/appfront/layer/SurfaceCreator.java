/*
 * Runs on the UI thread after texture setup. It wraps the surface texture in a Surface, stores it
 * on the video layer and hands it to the player.
 */
package com.lanrotro.appfront.layer;

import android.view.Surface;

class SurfaceCreator implements Runnable {
    final TextureInitializer initializer;

    SurfaceCreator(TextureInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void run() {
        // Skipped when the surface texture was already released.
        if (initializer.owner.surfaceTexture != null) {
            initializer.owner.surface = new Surface(initializer.owner.surfaceTexture);
            initializer.owner.mediaPlayer.getPlayer().setSurface(initializer.owner.surface);
        }
    }
}
