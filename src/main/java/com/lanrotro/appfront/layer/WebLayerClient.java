/*
 * Forwards WebView page events to the listener of the owning WebLayer2 and commits the current
 * AnimationContext after each forwarded call. Page start and finish set the layer's pageLoaded
 * flag even without a listener. Error codes are mapped to WebViewLoadError values. Unhandled key
 * events are translated like native keys, with a key press added after a key-down that carries
 * characters.
 */
package com.lanrotro.appfront.layer;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import appfront.event.EventType;
import appfront.ui.WebViewLoadError;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.KeyEventTranslator;

class WebLayerClient extends WebViewClient {
	
	final WebLayer2 layer;
	
	WebLayerClient(WebLayer2 holder) {
		layer = holder;
	}
	
	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		layer.pageLoaded = true;
		
		if (layer.listener != null) {
			layer.listener.onPageStarted();
			AnimationContext.current().commit();
		}
	}
	
	@Override
	public void onPageFinished(WebView view, final String url) {
		layer.pageLoaded = false;
		
		if (layer.listener != null) {
			layer.listener.onPageFinished();
			AnimationContext.current().commit();
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// With no listener the page loads. Otherwise a true from the listener lets the WebView
		// load, and a false makes this return true, which cancels the navigation; the commit runs
		// in every case.
		boolean load = layer.listener == null || layer.listener.shouldOverrideUrl(url);

		AnimationContext.current().commit();
		return !load;
	}
	
	@Override
	public void onReceivedError(final WebView view, int errorCode, final String description, final String failingUrl) {
		if (layer.listener != null) {
			layer.listener.onLoadError(toWebError(errorCode), description, failingUrl);
			AnimationContext.current().commit();
		}
	}
	
	/**
	 * Any code not listed also maps to ERROR_UNKNOWN.
	 */
	private WebViewLoadError toWebError(int code) {
		switch (code) {
			case WebViewClient.ERROR_BAD_URL:
				return WebViewLoadError.ERROR_BAD_URL;
			case WebViewClient.ERROR_AUTHENTICATION:
				return WebViewLoadError.ERROR_AUTHENTICATION;
			case WebViewClient.ERROR_CONNECT:
				return WebViewLoadError.ERROR_CONNECT;
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
				return WebViewLoadError.ERROR_FAILED_SSL_HANDSHAKE;
			case WebViewClient.ERROR_FILE:
				return WebViewLoadError.ERROR_FILE;
			case WebViewClient.ERROR_FILE_NOT_FOUND:
				return WebViewLoadError.ERROR_FILE_NOT_FOUND;
			case WebViewClient.ERROR_HOST_LOOKUP:
				return WebViewLoadError.ERROR_HOST_LOOKUP;
			case WebViewClient.ERROR_IO:
				return WebViewLoadError.ERROR_IO;
			case WebViewClient.ERROR_PROXY_AUTHENTICATION:
				return WebViewLoadError.ERROR_PROXY_AUTHENTICATION;
			case WebViewClient.ERROR_REDIRECT_LOOP:
				return WebViewLoadError.ERROR_REDIRECT_LOOP;
			case WebViewClient.ERROR_TIMEOUT:
				return WebViewLoadError.ERROR_TIMEOUT;
			case WebViewClient.ERROR_TOO_MANY_REQUESTS:
				return WebViewLoadError.ERROR_TOO_MANY_REQUESTS;
			case WebViewClient.ERROR_UNKNOWN:
				return WebViewLoadError.ERROR_UNKNOWN;
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
				return WebViewLoadError.ERROR_UNSUPPORTED_AUTH_SCHEME;
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
				return WebViewLoadError.ERROR_UNSUPPORTED_SCHEME;
		}
		
		return WebViewLoadError.ERROR_UNKNOWN;
	}
	
	@Override
	public void onUnhandledKeyEvent(final WebView view, final KeyEvent event) {
		// The layer's shared builder is reset and then filled by the translator; keys it rejects
		// are dropped before reaching the listener.
		if (layer.listener != null && KeyEventTranslator.populateBuilder(layer.keyEvents.reset(), event)) {
			layer.listener.buildKeyEvent(layer.keyEvents);
			AnimationContext.current().commit();
			
			appfront.event.KeyEvent evt = layer.keyEvents.build();
			// The same builder is sent again as KEY_PRESS, after the key-down's commit, but only
			// for a key-down that carries characters.
			if (!evt.getCharacters().isEmpty() && evt.getType() == EventType.KEY_DOWN)
				layer.listener.buildKeyEvent(layer.keyEvents.type(EventType.KEY_PRESS));
				
			// The built event is recycled only after its characters and type have been read.
			evt.recycle();
			AnimationContext.current().commit();
		}
	}
}
