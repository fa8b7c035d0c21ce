/*
 * Produces a default value on demand, and DefaultValue.get calls it every time.
 */
package appfront.property;

import javax.annotation.Nullable;

public abstract class DefaultValueDelegate {
  @Nullable
  public abstract Object createDefaultValue();
}
