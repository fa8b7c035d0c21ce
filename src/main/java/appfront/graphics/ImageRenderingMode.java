/*
 * Rendering modes an image carries; derivations copy the mode unless imageWithRenderingMode
 * replaces it.
 */
package appfront.graphics;

import javax.annotation.Nonnull;

public enum  ImageRenderingMode {
  @Nonnull
  AUTOMATIC,
  @Nonnull
  ALWAYS_ORIGINAL,
  @Nonnull
  ALWAYS_TEMPLATE
}
