/*
 * Creates layer nodes, either as children from a geometry and bounds or for an arbitrary source
 * object, each with an event handler; existing layers are removed or toggled by integer id.
 */
package com.lanrotro.appfront.layer;

import appfront.math.Rect;

import javax.annotation.Nonnull;

public interface LayerHost {

  @Nonnull
  LayerNode createChildLayer(
      @Nonnull LayerGeometry geometry,
      @Nonnull Rect bounds,
      boolean flag,
      @Nonnull LayerEventHandler handler);

  @Nonnull
  LayerNode createLayerFor(
      @Nonnull LayerGeometry geometry,
      @Nonnull Object source,
      @Nonnull LayerEventHandler handler);

  void clearLayers();

  void removeLayer(int id);

  void setLayerEnabled(int id, boolean enabled);

  @Nonnull
  LayerGeometry getRootLayer();
}
