/*
 * Cancels a future without interrupting it, then removes the future's peeked value from the
 * texture manager's textures, reached through the owning task.
 */
package com.lanrotro.appfront.graphics;

import appfront.executor.Future;

class CancelFutureTask implements Runnable {

    final ExecuteTask owner;

    private final Future future;

    CancelFutureTask(ExecuteTask executeTask, Future future) {
        this.owner = executeTask;
        this.future = future;
    }

    @Override
    public void run() {
        future.cancel(false);
        owner.owner.textures.remove(future.peek());
    }
}
