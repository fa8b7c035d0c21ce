/*
 * Hands out value accessors for animated properties, building a new getter nested in
 * AnimationObject for each object or float property requested.
 */
package appfront.animation;

import appfront.property.FloatProperty;
import appfront.property.ObjectProperty;

/**
 * Factory object for property value accessors.
 */
class AnimationPropertyFactory extends com.lanrotro.appfront.PropertyAccessorFactory {
  @Override
  public com.lanrotro.appfront.ObjectValueComputer createObjectAccessor(ObjectProperty<?, ?> property) {
    // Each call creates a separate getter bound to the given property; none are shared or cached
    // here.
    return new AnimationObject.ObjectValueGetter(property);
  }

  @Override
  public com.lanrotro.appfront.FloatValueComputer createFloatAccessor(FloatProperty<?> property) {
    return new AnimationObject.FloatValueGetter(property);
  }
}
