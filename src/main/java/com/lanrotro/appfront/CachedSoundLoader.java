package com.lanrotro.appfront;

import java.net.URI;

import javax.annotation.Nonnull;

/**
 * Lazily creates and releases a sound cache.
 *
 */
public abstract class CachedSoundLoader {
  private SoundCache cache;

  /// Returns the cache for this loader, creating it if necessary.
  @Nonnull
  public SoundCache getCache() {
    // Created on first use and kept until releaseCache. This is not synchronized.
    if (this.cache == null) this.cache = this.createCache();
    return Preconditions.checkNotNull(this.cache);
  }

  /// Returns the cache implementation for this loader.
  @Nonnull
  public SoundCache createCache() {
    // Subclasses must override this; otherwise getCache throws.
    throw new UnsupportedOperationException();
  }

  @Nonnull
  public Player openResource(@Nonnull URI uri) {
    throw new UnsupportedOperationException();
  }

  /**
   * The next getCache call creates a fresh cache.
   */
  public void releaseCache() {
    if (this.cache != null) {
      this.cache.dispose();
      this.cache = null;
    }
  }
}
