/*
 * Lifecycle stages reported by Image.getState(); isRealized also counts prefetched images as
 * realized.
 */
package appfront.graphics;

import javax.annotation.Nonnull;

public enum ImageState {
  @Nonnull
  UNREALIZED,
  @Nonnull
  REALIZED,
  @Nonnull
  PREFETCHED,
  @Nonnull
  DISPOSED;

  public boolean isRealized() {
    return this == REALIZED || this == PREFETCHED;
  }
}
