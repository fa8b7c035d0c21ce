/*
 * Contract for a layer-bound surface that exposes a Context2D canvas, with prepare and release
 * steps.
 */
package com.lanrotro.appfront.layer;

import appfront.graphics.Context2D;
import appfront.layer.Layer;

public interface LayerSurface {

	public Layer getLayer();
	
	public void release();
	
	public void prepareCanvas();
	
	public Context2D getCanvas();
}
