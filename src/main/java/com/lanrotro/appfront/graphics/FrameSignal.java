/*
 * Executor signal that turns executor scheduling into render-thread work. When the requested time
 * has already arrived, it marks a dispatch as pending and posts the dispatch task to the render
 * thread. A later time only clears the flag, and no timer is set. Uncaught errors are logged as
 * severe, then handed to Throwables.sneakyError.
 */
package com.lanrotro.appfront.graphics;

import appfront.runtime.Clock;

import com.lanrotro.appfront.ExecutorLoop;
import com.lanrotro.appfront.Throwables;
import com.lanrotro.appfront.layer.displaylist.DisplayListManager;

import java.util.logging.Level;
import java.util.logging.Logger;

class FrameSignal extends ExecutorLoop {

    final ContextInitTask owner;

    private final DisplayListManager displayList;

    FrameSignal(ContextInitTask task, DisplayListManager displayList) {
        this.owner = task;
        this.displayList = displayList;
    }

    @Override
    public void scheduleDelayed(double nextTime) {
        if (nextTime <= Clock.time()) {
            owner.owner.dispatchPending.set(true);
            displayList.postToRenderThread2(owner.owner.dispatchTask);
        }
        else {
            owner.owner.dispatchPending.set(false);
        }
    }

    @Override
    public void handleUncaught(Throwable throwable) {
        Logger.getLogger("AppFront").log(Level.SEVERE,
                "UNCAUGHT EXCEPTION", throwable);
        Throwables.sneakyError(throwable);
    }
}
