/*
 * Exposes a layer's brightness, scale, frame and clip rectangle, and takes a LayerListener for
 * bounds changes.
 */
package com.lanrotro.appfront.layer;

import appfront.math.Rect;

import javax.annotation.Nonnull;

public interface LayerGeometry {

  void setBrightness(float brightness);

  /**
   * Registers a listener for layer geometry changes.
   */
  void setListener(@Nonnull LayerListener listener);

  float getBrightness();

  float getScale();

  @Nonnull
  Rect getFrame();

  @Nonnull
  Rect getClipRect();

}
