/*
 * Dialog dismiss listener that resets the owning WebLayer2's dialog on every dismissal.
 */
package com.lanrotro.appfront.layer;

import android.content.DialogInterface;

class WebLayerDismissListener implements DialogInterface.OnDismissListener {
	
	final WebLayer2 layer;
	
	WebLayerDismissListener(WebLayer2 holder) {
		layer = holder;
	}
	
	@Override
	public void onDismiss(final DialogInterface dialog) {
		layer.resetDialog();
	}
}
