package com.lanrotro.appfront;

import appfront.property.FloatProperty;
import appfront.property.ObjectProperty;

import javax.annotation.Nonnull;

/**
 * Creates the objects that compute the presentation value of an animatable property.
 */
public abstract class PropertyAccessorFactory {
    @Nonnull
    public abstract ObjectValueComputer createObjectAccessor(@Nonnull ObjectProperty<?, ?> property);

    @Nonnull
    public abstract FloatValueComputer createFloatAccessor(@Nonnull FloatProperty<?> property);
}
