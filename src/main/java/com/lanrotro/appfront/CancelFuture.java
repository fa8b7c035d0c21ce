/*
 * Void future whose cancellation is forwarded to the pending request handle; the handle's cancel
 * result becomes the return value.
 */
package com.lanrotro.appfront;

import appfront.executor.FutureValue;

class CancelFuture extends FutureValue<Void> {
    final AppSession.PendingRequest handle;

    CancelFuture(AppSession.PendingRequest handle) { this.handle = handle; }

    @Override protected boolean didCancel(boolean mayInterruptIfRunning) {
        return handle.cancel(mayInterruptIfRunning);
    }
}
