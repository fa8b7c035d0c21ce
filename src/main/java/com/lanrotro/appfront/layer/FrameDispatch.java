package com.lanrotro.appfront.layer;

import com.lanrotro.appfront.AnimationContext;

class FrameDispatch implements Runnable {
    final FrameUpdater updater;
    private final boolean changed;
    private final Runnable onReady;

    FrameDispatch(FrameUpdater updater, boolean changed, Runnable onReady) {
        this.updater = updater;
        this.changed = changed;
        this.onReady = onReady;
    }

    @Override
    public void run() {
        // Runs on the UI thread for every latched frame.
        updater.listener.initializer.owner.mediaPlayer.resolvePending();
        // A changed transform forces a redraw instead of onReady. Because the first frame always
        // counts as changed, onReady first runs on a later, unchanged frame.
        if (changed) {
            // dirty assumption that changed values imply something to draw
            AnimationContext.current().markDirty();
            AnimationContext.current().commitForced();
        } else {
            // otherwise notify the caller about the new frame
            onReady.run();
        }
    }
}
