/*
 * Layer properties plus a settable, nullable Player delegate for a web layer.
 */
package com.lanrotro.appfront.layer;

import com.lanrotro.appfront.Player;

import javax.annotation.Nullable;

public interface WebLayerHost extends LayerProperties {
	
	public void setDelegate(@Nullable final Player delegate);
	
}
