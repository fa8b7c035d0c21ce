/*
 * View of an HTTP response: status, success flag, headers by name (getHeader may return null),
 * body text and content length.
 */
package com.lanrotro.appfront;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface HttpResponse {
    int getStatusCode();
    boolean isSuccessful();
    @Nullable String getHeader(@Nonnull String name);
    @Nonnull String getText();
    int getContentLength();
}
