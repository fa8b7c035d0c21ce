/*
 * Receives the load events of a WebView. Every callback has an empty or permissive default, so
 * subclasses override only what they need.
 */
package appfront.ui;

import javax.annotation.Nonnull;

public abstract class WebViewDelegate {
    public void webViewDidStartLoad(@Nonnull WebView webView) {
    }

    public boolean webViewShouldStartLoadUrl(@Nonnull WebView webView, @Nonnull String url) {
        // Returning true by default lets every load proceed.
        return true;
    }

    public void webViewDidFinishLoad(@Nonnull WebView webView) {
    }

    public void webViewDidFailLoadWithError(@Nonnull WebView webView, @Nonnull WebViewLoadError webViewLoadError, @Nonnull String localizedDescription, @Nonnull String errorUrl) {
    }
}
