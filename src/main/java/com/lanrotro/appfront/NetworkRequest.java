/*
 * Base for a network request that is itself a future of its result object. It adds a readiness
 * check, attachment of a completion callback, a finish future and a future for the HTTP response.
 * NONE is a shared placeholder whose methods all throw IllegalStateException.
 */
package com.lanrotro.appfront;

import appfront.executor.Done;
import appfront.executor.Future;
import appfront.executor.FutureValue;

import javax.annotation.Nonnull;

public abstract class NetworkRequest extends FutureValue<Object> {

    public static final @Nonnull NetworkRequest NONE = new NullRequest();

    public abstract boolean isReady();
    public abstract void attach(@Nonnull Done<Object> callback);

    @Nonnull public abstract Future<Void> finish();
    @Nonnull public abstract Future<HttpResponse> getResponse();
}
