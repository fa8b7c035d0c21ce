package appfront.property;

import javax.annotation.Nullable;

/**
 * Judges a single value, which may be null, and reports the result as a boolean.
 */
public abstract class ObjectValueValidator<V> {
  public abstract boolean checkValue(@Nullable V value);
}
