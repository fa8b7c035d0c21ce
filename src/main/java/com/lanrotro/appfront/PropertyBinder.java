/*
 * Declares abstract operations for subclasses to bind, unbind and update a property object, plus
 * bindBetween with a source and target root that may each be null.
 */
package com.lanrotro.appfront;

import appfront.property.PropertyObject;
import appfront.property.RootObject;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class PropertyBinder {
  public abstract void bind(@Nonnull PropertyObject object);
  public abstract void unbind(@Nonnull PropertyObject object);
  public abstract void bindBetween(@Nonnull PropertyObject object, @Nullable RootObject source, @Nullable RootObject target);
  public abstract void update(@Nonnull PropertyObject object);
}
