package appfront.graphics;

import javax.annotation.Nonnull;

/**
 * Corner styles where stroked segments meet: beveled, rounded or mitered.
 */
public enum LineJoin {
  @Nonnull
  BEVEL,
  @Nonnull
  ROUND,
  @Nonnull
  MITER
}
