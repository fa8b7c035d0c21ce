/*
 * Gives access to the layers attached to one node: an interactive layer bound to a touch listener,
 * a text-field session, the web layer DeferredWebLayer attaches to, two property surfaces, a label
 * tree and opacity.
 */
package com.lanrotro.appfront.layer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface LayerNode {

  @Nonnull
  InteractiveLayer bind(@Nonnull TouchListener listener);

  @Nonnull
  TextFieldLayer openSession(boolean flag, @Nonnull AssetLoader loader);

  void setListener(@Nullable com.lanrotro.appfront.LayerCallback listener);

  @Nonnull
  WebLayer getWebLayer();

  @Nonnull
  LayerProperties getPrimarySurface();

  @Nonnull
  LayerProperties getSecondarySurface();

  @Nonnull
  TextLabelLayer getLayerTree();

  @Nonnull
  WebLayerHost getStyle();

  double getOpacity();
}
