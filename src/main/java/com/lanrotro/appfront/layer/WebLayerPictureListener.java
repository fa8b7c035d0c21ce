/*
 * Picture listener that clears the owning WebLayer2's snapshot each time the WebView reports a new
 * picture.
 */
package com.lanrotro.appfront.layer;

import android.graphics.Picture;
import android.webkit.WebView;

class WebLayerPictureListener implements WebView.PictureListener {
	
	final WebLayer2 layer;
	
	WebLayerPictureListener(WebLayer2 holder) {
		layer = holder;
	}
	
	@Override
	public void onNewPicture(WebView view, Picture picture) {
		layer.clearSnapshot();
	}
	
}
