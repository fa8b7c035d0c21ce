/*
 * Adapts layer-level web view callbacks to the web view's optional delegate. Load start, finish
 * and failure are forwarded only when a delegate is set, and URL checks default to true without
 * one. Key events are built and, when the view is in a window, sent through the shared
 * application.
 */
package appfront.ui;

import appfront.application.Application;
import appfront.event.KeyEvent;
import appfront.event.KeyEventBuilder;


class WebViewListener implements com.lanrotro.appfront.layer.WebViewDelegate {

    final WebView webView;

    WebViewListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        WebViewDelegate delegate = webView.delegate;
        // Returns true when there is no delegate. Otherwise the delegate's answer for this URL is
        // returned.
        return (delegate == null) || delegate.webViewShouldStartLoadUrl(webView, url);
    }

    @Override
    public void onPageStarted() {
        if (webView.delegate != null) {
            webView.delegate.webViewDidStartLoad(webView);
        }
    }

    @Override
    public void onPageFinished() {
        if (webView.delegate != null) {
            webView.delegate.webViewDidFinishLoad(webView);
        }
    }

    @Override
    public void onLoadError(WebViewLoadError loadError, String description, String url) {
        if (webView.delegate != null) {
            webView.delegate.webViewDidFailLoadWithError(webView, loadError, description, url);
        }
    }

    @Override
    public KeyEvent buildKeyEvent(KeyEventBuilder builder) {
        KeyEvent event;
        // Only a view inside a window gets its key event tied to that window and sent to the
        // application. Otherwise the event is built and returned without being sent.
        Window window = webView.getWindow();
        if (window != null) {
            event = builder.window(window).build();
            Application.getSharedApplication().sendEvent(event);
        }
        else {
            event = builder.build();
        }
        return event;
    }
}
