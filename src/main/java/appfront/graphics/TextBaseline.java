/*
 * Vertical anchors that position text relative to its drawing point.
 */
package appfront.graphics;

import javax.annotation.Nonnull;

public enum TextBaseline {
  @Nonnull
  TOP,
  @Nonnull
  HANGING,
  @Nonnull
  MIDDLE,
  @Nonnull
  ALPHABETIC,
  @Nonnull
  IDEOGRAPHIC,
  @Nonnull
  BOTTOM
}
