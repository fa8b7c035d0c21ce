/*
 * Reads and writes a boolean per owner object, with no animation hooks.
 */
package appfront.property;

import javax.annotation.Nonnull;

public abstract class BooleanValueStorage<O extends PropertyObject> {
  public abstract boolean readValue(@Nonnull O object);
  public abstract void writeValue(@Nonnull O object, boolean value);
}
