/*
 * Runnable that passes the handle's result to the callback's didSuccess, reading result at run
 * time, not when constructed.
 */
package com.lanrotro.appfront;

import appfront.executor.Done;

class SuccessNotifier implements Runnable {
    final AppSession.PendingRequest handle;
    private final Done callback;

    SuccessNotifier(AppSession.PendingRequest handle, Done callback) {
        this.handle = handle;
        this.callback = callback;
    }

    @Override public void run() {
        callback.didSuccess(handle.result);
    }
}
