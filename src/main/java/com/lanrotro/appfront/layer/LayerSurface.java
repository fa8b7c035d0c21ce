package com.lanrotro.appfront.layer;

import appfront.graphics.Context2D;
import appfront.layer.Layer;

/**
 * Surface bound to one layer, with a Context2D canvas for drawing.
 */
public interface LayerSurface {

	public Layer getLayer();
	
	public void invalidate();
	
	public void dispose();
	
	public Context2D getCanvas();
}
