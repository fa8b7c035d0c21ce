package com.lanrotro.appfront;

import appfront.animation.AnimationObject;
import appfront.property.FloatProperty;
import appfront.property.ObjectProperty;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds the factory of presentation value accessors that the animation package installs.
 */
public final class AnimationSupport {
    /**
     * Set by AnimationObject's static initializer.
     */
    @Nullable
    public static PropertyAccessorFactory provider;

    private AnimationSupport() {}

    @Nonnull
    public static ObjectValueComputer createObjectAccessor(@Nonnull ObjectProperty<?, ?> property) {
        return getProvider().createObjectAccessor(property);
    }

    @Nonnull
    public static FloatValueComputer createFloatAccessor(@Nonnull FloatProperty<?> property) {
        return getProvider().createFloatAccessor(property);
    }

    @Nonnull
    private static PropertyAccessorFactory getProvider() {
        // A property can be registered for an AnimationObject subclass before that class is
        // initialized; initializing AnimationObject installs the provider.
        if (provider == null) {
            try {
                Class.forName(AnimationObject.class.getName(), true, AnimationObject.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return Preconditions.checkNotNull(provider);
    }
}
