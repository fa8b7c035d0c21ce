/*
 * Placeholder behind NetworkRequest.NONE: every overridden method throws IllegalStateException, so
 * NONE may be compared against but never driven.
 */
package com.lanrotro.appfront;

import appfront.executor.Done;
import appfront.executor.Future;

class NullRequest extends NetworkRequest {
    @Override public boolean isReady() { throw new IllegalStateException(); }
    @Override public void attach(Done<Object> callback) { throw new IllegalStateException(); }
    @Override public Future<Void> finish() { throw new IllegalStateException(); }
    @Override public Future<HttpResponse> getResponse() { throw new IllegalStateException(); }
}
