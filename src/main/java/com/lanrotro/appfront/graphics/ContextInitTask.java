/*
 * Runnable that builds a texture manager's working state on the thread that runs it. That thread
 * needs a current GL context. It creates an executor whose signal is a FrameSignal tied to the
 * display list, and publishes that executor on the owner before creating the uploader. The
 * uploader is created without per-upload flushing, and the listener is attached to it.
 */
package com.lanrotro.appfront.graphics;

import appfront.executor.ExecutorInternal;

import com.lanrotro.appfront.Lifecycle;
import com.lanrotro.appfront.layer.displaylist.DisplayListManager;

class ContextInitTask implements Runnable {

    final TextureManager owner;

    private final boolean gralloc;
    private final boolean quality;
    private final boolean disableMipmap;

    private final Lifecycle listener;
    private final DisplayListManager displayList;

    ContextInitTask(TextureManager textureManager, boolean quality,
            boolean disableMipmap, boolean gralloc, Lifecycle listener,
            DisplayListManager displayList) {

        this.owner = textureManager;
        this.quality = quality;
        this.disableMipmap = disableMipmap;
        this.gralloc = gralloc;
        this.listener = listener;
        this.displayList = displayList;
    }

    @Override
    public void run() {
        ExecutorInternal scheduler = new ExecutorInternal(false);
        scheduler.setSignal(new FrameSignal(this, displayList));
        owner.executor = scheduler.getExecutor();

        owner.uploader = new AndroidTextureUploader(quality, false,
                disableMipmap, gralloc);
        owner.uploader.setListener(listener);
    }
}
