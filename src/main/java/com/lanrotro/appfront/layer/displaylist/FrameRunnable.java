/*
 * Adapts a DisplayListManager to Runnable: each run renders one frame through renderFrame and
 * drops its boolean result.
 */
package com.lanrotro.appfront.layer.displaylist;

class FrameRunnable implements Runnable {
    /**
     * The manager whose frame is rendered.
     */
    final DisplayListManager owner;

    FrameRunnable(DisplayListManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.renderFrame();
    }

}
