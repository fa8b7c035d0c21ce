/*
 * Pauses the layer's WebView when the application enters the background and resumes it on return,
 * skipping both while the view is null; resuming runs the two steps in reverse order.
 */
package com.lanrotro.appfront.layer;

import appfront.application.ApplicationStateNotification;
import appfront.application.ApplicationStateObserver;

class WebLayerStateObserver extends ApplicationStateObserver {
	
	final WebLayer2 layer;
	
	WebLayerStateObserver(WebLayer2 holder) {
		layer = holder;
	}
	
	@Override
	public void applicationDidEnterBackground(final ApplicationStateNotification notification) {
		if (layer.webView != null) {
			layer.webView.pauseTimers();
			layer.pauseWebView();
		}
	}
	
	@Override
	public void applicationWillEnterForeground(final ApplicationStateNotification notification) {
		if (layer.webView != null) {
			layer.resumeWebView();
			layer.webView.resumeTimers();
		}
	}
}
