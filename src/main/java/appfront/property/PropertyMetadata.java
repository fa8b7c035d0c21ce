/*
 * Pairs an optional default value with an optional action. PropertyObject.actionFor uses the
 * action when no provider supplies one, and BooleanDefaultProperty reads the default.
 */
package appfront.property;

import appfront.runtime.AdaptableObject;

import javax.annotation.Nullable;

public class PropertyMetadata extends AdaptableObject {
  @Nullable private final DefaultValue defaultValue;
  @Nullable private final PropertyAction action;

  public PropertyMetadata(@Nullable DefaultValue defaultValue, @Nullable PropertyAction action) {
    this.defaultValue = defaultValue;
    this.action = action;
  }

  public @Nullable DefaultValue getDefaultValue() {
    return defaultValue;
  }

  public @Nullable PropertyAction getAction() {
    return action;
  }
}
