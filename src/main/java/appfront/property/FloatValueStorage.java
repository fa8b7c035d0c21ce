/*
 * Reads and writes a float per owner object, with animation hooks that by default report no
 * animation value.
 */
package appfront.property;

import javax.annotation.Nonnull;

public abstract class FloatValueStorage<O extends PropertyObject> {
  public abstract float readValue(@Nonnull O object);
  public abstract void writeValue(@Nonnull O object, float value);

  public boolean hasAnimationValue(@Nonnull O object) {
    return false;
  }

  /**
   * Throws by default, so call this only after hasAnimationValue returns true.
   */
  public float getAnimationValue(@Nonnull O object) {
    throw new IllegalStateException();
  }
}
