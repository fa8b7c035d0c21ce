package com.lanrotro.appfront.layer;

import appfront.math.Rect;

import javax.annotation.Nonnull;

/**
 * Listener for layer bounds changes.
 * */
public interface LayerListener {

  /**
   * @param layerGeometry The layer geometry for which the bounds changed.
   * @param bounds The new bounds.
   */
  void onBoundsChanged(@Nonnull LayerGeometry layerGeometry, @Nonnull Rect bounds);

  /**
   * @param layerGeometry The layer geometry for which the bounds change is previewed.
   * @param bounds The new bounds.
   */
  void onBoundsPreview(@Nonnull LayerGeometry layerGeometry, @Nonnull Rect bounds);


}
