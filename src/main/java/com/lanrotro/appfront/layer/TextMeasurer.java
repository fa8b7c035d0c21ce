/*
 * Font measurement contract: metrics at a size, text size within a maximum width or within width
 * and height, asynchronous loading that yields the measurer, and a weight value.
 */
package com.lanrotro.appfront.layer;

import appfront.executor.Future;
import appfront.graphics.FontMetrics;
import appfront.math.Size;

import javax.annotation.Nonnull;

public interface TextMeasurer {

  @Nonnull
  FontMetrics getFontMetrics(float size);

  @Nonnull
  Size measureText(@Nonnull String text, float size, float maxWidth);

  @Nonnull
  Size measureTextBounded(@Nonnull String text, float size, float maxWidth, float maxHeight);

  @Nonnull
  Future<TextMeasurer> load();

  int getWeight();

}
