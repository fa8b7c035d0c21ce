/*
 * Four axis-aligned directions in which a linear gradient runs.
 */
package appfront.graphics;

import javax.annotation.Nonnull;

public enum LinearGradientDirection {
  @Nonnull
  TO_TOP,
  @Nonnull
  TO_RIGHT,
  @Nonnull
  TO_BOTTOM,
  @Nonnull
  TO_LEFT
}
