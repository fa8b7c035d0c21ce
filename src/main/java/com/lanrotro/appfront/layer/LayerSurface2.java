package com.lanrotro.appfront.layer;

import appfront.graphics.Image;

/**
 * Rendering surface of a layer.
 */
public interface LayerSurface2 {

  /**
   * Binds a layer node to this surface.
   * @param layerObject The layer node to bind. Might be null for no binding.
   */
  LayerSurface2 attachNode(LayerNode layerObject);

  /**
   * DeferredWebLayer drops show, setBounds and setImage while no delegate is attached; they are
   * not replayed.
   */
  void show();

  /**
   * Defines the surface bounds.
   */
  void setBounds(float x, float y, float width, float height);

  void release();

  void setImage(Image image);

}
