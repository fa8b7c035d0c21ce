package com.lanrotro.appfront.graphics;

import appfront.executor.Future;

/**
 * Runs on the UI executor after the flush that stopped showing a superseded texture, and hands the
 * texture future to the owner's executor, where CancelFutureTask cancels it and drops its texture.
 */
class ExecuteTask implements GraphicsTask {

    final TextureManager owner;

    private final Future<GlTexture> future;

    ExecuteTask(TextureManager textureManager, Future<GlTexture> future) {
        this.owner = textureManager;
        this.future = future;
    }

    @Override
    public void perform() {
        owner.executor.execute(new CancelFutureTask(this, future));
    }
}
