/*
 * Static guard helpers. checkNotNull returns its argument or throws NullPointerException,
 * optionally with a message, so it can wrap an expression inline. adaptTo asks an IAdaptable for
 * an adapter of the given class and throws IllegalStateException, naming both the class and the
 * adaptable, when none is returned.
 */
package com.lanrotro.appfront;

import appfront.runtime.IAdaptable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Preconditions {

    /**
     * Throws a NullPointerException if the reference is null.
     */
    @Nonnull
    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }

    /**
     * Throws a NullPointerException with the given message if the
     * reference is null.
     */
    @Nonnull
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) throw new NullPointerException(message);
        return reference;
    }

    public static <T> boolean isNull(@Nullable T reference) {
        return reference == null;
    }

    @Nonnull
    public static <T> T adaptTo(@Nonnull IAdaptable adaptable, @Nonnull Class<T> clazz) {
        Object result = adaptable.getAdapter(clazz);
        if (result == null) {
            throw new IllegalStateException("Adapter for " + clazz + " not found on " + adaptable);
        }
        // The cast is unchecked, so an adapter of the wrong type surfaces as a ClassCastException
        // where the caller uses the result, not here.
        return (T) result;
    }

}
