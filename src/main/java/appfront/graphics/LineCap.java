/*
 * Endpoint styles for stroked lines: flat, rounded or squared.
 */
package appfront.graphics;

import javax.annotation.Nonnull;

public enum LineCap {
  @Nonnull
  BUTT,
  @Nonnull
  ROUND,
  @Nonnull
  SQUARE
}
