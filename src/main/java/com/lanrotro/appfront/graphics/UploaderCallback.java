/*
 * Completion callback that sets up the uploader for a texture manager. On success it creates an
 * uploader that flushes after each upload and attaches the listener. On failure it logs a switch
 * to single-context mode and shuts the owner's executor down at once. Both paths then wake every
 * thread waiting on the TextureManager class monitor, so waiters must wait on that same monitor.
 */
package com.lanrotro.appfront.graphics;

import appfront.executor.Done;

import com.lanrotro.appfront.Lifecycle;

import java.util.logging.Level;
import java.util.logging.Logger;

class UploaderCallback extends Done<Object> {

    final TextureManager owner;

    private final boolean gralloc;
    private final boolean quality;
    private final boolean disableMipmap;
    private final Lifecycle listener;

    UploaderCallback(TextureManager textureManager, boolean quality,
                     boolean disableMipmap, boolean gralloc, Lifecycle listener) {
        this.owner = textureManager;
        this.quality = quality;
        this.disableMipmap = disableMipmap;
        this.gralloc = gralloc;
        this.listener = listener;
    }

    @Override
    public void didSuccess(Object result) {
        owner.uploader = new AndroidTextureUploader(quality, true,
                disableMipmap, gralloc);
        owner.uploader.setListener(listener);

        notifyWaiters();
    }

    @Override
    public void didFail(Throwable throwable) {
        Logger.getLogger("AppFront").log(Level.INFO, "Using single context.");
        owner.executor.shutdownNow();
        notifyWaiters();
    }

    private void notifyWaiters() {
        synchronized (TextureManager.class) {
            TextureManager.class.notifyAll();
        }
    }
}
