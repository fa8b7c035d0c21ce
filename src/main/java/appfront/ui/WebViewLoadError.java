/*
 * Lists the failure kinds passed to WebViewDelegate.webViewDidFailLoadWithError, together with a
 * localized description and the failing URL.
 */
package appfront.ui;

import javax.annotation.Nonnull;

public enum WebViewLoadError {
    @Nonnull
    ERROR_UNKNOWN,
    @Nonnull
    ERROR_HOST_LOOKUP,
    @Nonnull
    ERROR_UNSUPPORTED_AUTH_SCHEME,
    @Nonnull
    ERROR_AUTHENTICATION,
    @Nonnull
    ERROR_PROXY_AUTHENTICATION,
    @Nonnull
    ERROR_CONNECT,
    @Nonnull
    ERROR_IO,
    @Nonnull
    ERROR_TIMEOUT,
    @Nonnull
    ERROR_REDIRECT_LOOP,
    @Nonnull
    ERROR_UNSUPPORTED_SCHEME,
    @Nonnull
    ERROR_FAILED_SSL_HANDSHAKE,
    @Nonnull
    ERROR_BAD_URL,
    @Nonnull
    ERROR_FILE,
    @Nonnull
    ERROR_FILE_NOT_FOUND,
    @Nonnull
    ERROR_TOO_MANY_REQUESTS
}
