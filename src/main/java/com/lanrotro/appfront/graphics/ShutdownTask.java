/*
 * Tears down a texture manager in order: it releases the uploader's GL resources, ends the
 * listener, then stops the executor at once. The null checks allow it to run when no uploader was
 * ever created.
 */
package com.lanrotro.appfront.graphics;

class ShutdownTask implements Runnable {

    final TextureManager owner;

    ShutdownTask(TextureManager textureManager) {
        this.owner = textureManager;
    }

    @Override
    public void run() {
        if (owner.uploader != null) {
            owner.uploader.release();
            owner.uploader = null;
        }
        if (owner.listener != null) {
            owner.listener.onEnd();
            owner.listener = null;
        }
        owner.executor.shutdownNow();
    }
}
