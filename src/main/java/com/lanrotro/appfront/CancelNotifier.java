/*
 * Runnable that reports cancellation by calling didCancel on its callback when run; it also holds
 * the request handle it belongs to.
 */
package com.lanrotro.appfront;

import appfront.executor.Done;

class CancelNotifier implements Runnable {
    final AppSession.PendingRequest handle;
    private final Done callback;

    CancelNotifier(AppSession.PendingRequest handle, Done callback) {
        this.handle = handle;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.didCancel();
    }
}
