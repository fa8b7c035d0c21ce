/*
 * A WebChromeClient that holds its WebLayer2 and overrides no callbacks.
 */
package com.lanrotro.appfront.layer;

import android.webkit.WebChromeClient;

class WebLayerChromeClient extends WebChromeClient {
	
	final WebLayer2 layer;
	
	WebLayerChromeClient(WebLayer2 holder) {
		layer = holder;
	}
}
