/*
 * HttpResponse future whose cancellation is forwarded to the pending request handle, returning
 * whatever its cancel reports.
 */
package com.lanrotro.appfront;

import appfront.executor.FutureValue;

class ResponseFuture extends FutureValue<HttpResponse> {
    final AppSession.PendingRequest handle;

    ResponseFuture(AppSession.PendingRequest handle) {
        this.handle = handle;
    }

    @Override protected boolean didCancel(boolean mayInterruptIfRunning) {
        return handle.cancel(mayInterruptIfRunning);
    }
}
