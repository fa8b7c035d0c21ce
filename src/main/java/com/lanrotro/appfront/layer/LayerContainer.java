/*
 * Contract for an object that holds layers: it exposes a root layer, returns a layer by an attach
 * flag, and adds, inserts or moves layers by depth or with surface options.
 */
package com.lanrotro.appfront.layer;

import appfront.layer.Layer;

import javax.annotation.Nonnull;

public interface LayerContainer {

	@Nonnull public Layer getRootLayer();
	
	@Nonnull public Layer getLayer(boolean attach);

	public void addLayer(@Nonnull final Layer layer);
	
	public void insertLayer(@Nonnull final Layer layer, final int depth);
	
	public void addLayerWithOptions(@Nonnull final Layer layer, @Nonnull final LayerSurface2 options);
	
	public void moveLayer(@Nonnull final Layer layer, final int depth);
}
