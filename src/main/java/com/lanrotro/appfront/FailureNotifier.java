/*
 * Runnable that passes the handle's error to the callback's didFail, reading error at run time,
 * not when constructed.
 */
package com.lanrotro.appfront;

import appfront.executor.Done;

class FailureNotifier implements Runnable {
    final AppSession.PendingRequest handle;
    private final Done callback;

    FailureNotifier(AppSession.PendingRequest handle, Done callback) {
        this.handle = handle;
        this.callback = callback;
    }

    @Override public void run() {
        callback.didFail(handle.error);
    }
}
