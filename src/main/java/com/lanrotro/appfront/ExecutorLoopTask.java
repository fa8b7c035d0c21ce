/*
 * Runnable that drives an executor on an Android Handler. While the executor is running, each run
 * dispatches once and reposts itself if dispatch returns true; otherwise it asks the executor for
 * a signal to resume later.
 */
package com.lanrotro.appfront;

import android.os.Handler;

import appfront.executor.ExecutorInternal;

class ExecutorLoopTask implements Runnable {
    final HandlerExecutorLoop loop;
    private final ExecutorInternal executor;
    private final Handler handler;

    ExecutorLoopTask(HandlerExecutorLoop loop, ExecutorInternal executor, Handler handler) {
        this.loop = loop;
        this.executor = executor;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!this.executor.isShutdown()) {
            if (this.executor.dispatch()) {
                // Checked again because the executor can be shut down during dispatch.
                if (!this.executor.isShutdown()) {
                    this.handler.post(this);
                }
            } else {
                this.executor.requestExecutorSignal();
            }
        }

    }
}
