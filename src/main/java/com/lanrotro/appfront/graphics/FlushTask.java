/*
 * Runnable that calls the texture manager's updateTextures, so that work can be queued on an
 * executor.
 */
package com.lanrotro.appfront.graphics;

class FlushTask implements Runnable {

    final TextureManager owner;

    FlushTask(TextureManager textureManager) {
        this.owner = textureManager;
    }

    @Override
    public void run() {
        owner.updateTextures();
    }
}
