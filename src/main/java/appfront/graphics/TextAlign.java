/*
 * Horizontal text alignments, including START and END, which follow the writing direction.
 */
package appfront.graphics;

import javax.annotation.Nonnull;

public enum TextAlign {
  @Nonnull
  START,
  @Nonnull
  END,
  @Nonnull
  LEFT,
  @Nonnull
  RIGHT,
  @Nonnull
  CENTER
}
