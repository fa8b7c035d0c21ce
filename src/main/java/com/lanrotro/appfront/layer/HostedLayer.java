/*
 * A display-list layer owned by a ScreenLayer host. It reapplies the host's brightness each time
 * it is displayed, hands out a new WebLayer2 on every getWebLayer call, and sizes itself from
 * pixel bounds.
 */
package com.lanrotro.appfront.layer;

import appfront.math.EdgeInsets;
import appfront.math.Rect;

import com.lanrotro.appfront.layer.displaylist.DisplayListLayer;
import com.lanrotro.appfront.layer.displaylist.NativeDisplayList2;

import javax.annotation.Nonnull;

public class HostedLayer extends DisplayListLayer {
	
	@Nonnull
	private final ScreenLayer host;
	
	public HostedLayer(@Nonnull final ScreenLayer host, @Nonnull final NativeDisplayList2 displayList, @Nonnull final LayerEventHandler handler) {
		super(host, displayList, handler);
		this.host = host;
	}
	
	@Override
	public void onDisplayed() {
		super.onDisplayed();
		host.applyBrightness();
	}
	
	@Override
	public WebLayer getWebLayer() {
		return new WebLayer2(host.getContext(), this);
	}
	
	public void setBounds(int x, int y, int width, int height, int colcode) {
		float sc = host.getScale();
		// The rect is in layout units, the pixel values divided by the host scale, while width and
		// height also pass through in pixels; e.g. x=300 at scale 2 gives 150.
		layout(Rect.create(((float)x) / sc, ((float)y) / sc, ((float)width) / sc, ((float)height) / sc), sc, width, height, EdgeInsets.ZERO, true, colcode);
	}
	
}
