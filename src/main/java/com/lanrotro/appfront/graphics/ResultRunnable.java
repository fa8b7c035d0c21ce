/*
 * Adapts a GraphicsTask to Runnable, so executing it calls perform on the task's thread.
 */
package com.lanrotro.appfront.graphics;

class ResultRunnable implements Runnable {

    final TextureManager owner;

    private final GraphicsTask task;

    ResultRunnable(TextureManager textureManager, GraphicsTask task) {
        this.owner = textureManager;
        this.task = task;
    }

    @Override
    public void run() {
        task.perform();
    }
}
