package com.lanrotro.appfront;

import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface RequestFactory {

    @Nonnull URI getBaseUri();
    /**
     * user, password and content may be null. headers must not be null but may be empty.
     * timeoutSeconds is in seconds.
     */
    @Nonnull NetworkRequest createRequest(@Nonnull String method, @Nonnull URI uri, @Nullable String user,
                                          @Nullable String password, @Nonnull List<String[]> headers,
                                          @Nullable Object content, double timeoutSeconds,
                                          boolean withCredentials, @Nonnull BodyType bodyType);
    /**
     * Called by ServiceHolder.uninstall.
     */
    void shutdown();
}
