/*
 * Reads and writes a possibly null value per owner object, with animation hooks that by default
 * report no animation value.
 */
package appfront.property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class ObjectValueStorage<O extends PropertyObject, V> {
  @Nullable public abstract V readValue(@Nonnull O object);
  public abstract void writeValue(@Nonnull O object, @Nullable V value);

  public boolean hasAnimationValue(@Nonnull O object) {
    return false;
  }

  @Nullable
  public V getAnimationValue(@Nonnull O object) {
    // Throws by default, so call this only after hasAnimationValue returns true.
    throw new IllegalStateException();
  }
}
