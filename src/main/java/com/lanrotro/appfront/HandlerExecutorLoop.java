/*
 * Runs an executor on an Android Handler by posting one ExecutorLoopTask. scheduleDelayed turns an
 * absolute dispatch time in seconds into a delay relative to Platform2.nowSeconds. While paused,
 * no task is scheduled.
 */
package com.lanrotro.appfront;

import android.os.Handler;
import android.util.Log;

import appfront.application.ApplicationMain;
import appfront.executor.ExecutorInternal;

public class HandlerExecutorLoop extends ExecutorLoop {
    private Handler handler;
    private ExecutorInternal executor;
    private Runnable loopTask;
    private boolean paused;

    public HandlerExecutorLoop(Handler handler, ExecutorInternal executor, String label) {
        this.handler = handler;
        this.executor = executor;
        this.loopTask = new ExecutorLoopTask(this, executor, handler);
    }

    @Override
    public void scheduleDelayed(double dispatchTime) {
        // Infinite or NaN times mean nothing to schedule, and a paused loop ignores requests.
        if (!Double.isInfinite(dispatchTime) && !Double.isNaN(dispatchTime) &&
                !this.paused) {
            // Removes any pending post first so at most one loop task stays queued.
            this.handler.removeCallbacks(this.loopTask);
            double delay = dispatchTime - Platform2.nowSeconds();
            // Example: a dispatch time 0.25 s after now gives 250 ms.
            long delayMillis = (long) (1000.0D * delay);
            // The long cast saturates at Long.MAX_VALUE for huge delays, and those are not posted.
            if (delayMillis < 9223372036854775807L) {
                this.handler.postDelayed(this.loopTask, delayMillis);
            }
        }

    }

    @Override
    public void handleUncaught(Throwable t) {
        Log.e(ApplicationMain.class.getSimpleName(), "UNCAUGHT EXCEPTION", t);
        // Logs under the ApplicationMain class name, then throws what Throwables.sneakyError
        // returns.
        throw Throwables.sneakyError(t);
    }

    /**
     * Pausing drops the pending task. Resuming asks the executor for a signal rather than posting
     * directly. Both are skipped once the executor is shut down.
     */
    public void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            if (!this.executor.isShutdown()) {
                if (paused) {
                    this.handler.removeCallbacks(this.loopTask);
                } else {
                    this.executor.requestExecutorSignal();
                }
            }
        }

    }
}
