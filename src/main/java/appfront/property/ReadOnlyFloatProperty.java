/*
 * Read-only view over a float property. set, unset, applyDefault and copyValue throw
 * UnsupportedOperationException, while get, getBaseValue and checkValue return the delegate's
 * answers.
 */
package appfront.property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class ReadOnlyFloatProperty<O extends PropertyObject> extends FloatProperty<O> {

  private FloatProperty<O> delegate;

  ReadOnlyFloatProperty(@Nonnull FloatProperty<O> delegate) {
    super(delegate);
    this.delegate = delegate;
  }

  @Nonnull
  @Override
  public PropertyChange unset(@Nonnull O object) {
    throw new UnsupportedOperationException();
  }

  @Nonnull
  @Override
  public PropertyChange set(@Nonnull O object, float value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public float get(@Nonnull O object) {
    return delegate.get(object);
  }

  @Override
  public float getBaseValue(@Nonnull O object) {
    // The base value also comes from the delegate, so any difference it keeps between the
    // presented value and the base value is preserved.
    return delegate.getBaseValue(object);
  }

  @Override
  public boolean checkValue(@Nullable Object value) {
    return delegate.checkValue(value);
  }

  @Override
  boolean isDefaultValue() {
    // Returns false for the view, whatever the delegate reports.
    return false;
  }

  @Override
  void applyDefault(@Nonnull PropertyObject object) {
    throw new UnsupportedOperationException();
  }

  @Override
  void copyValue(@Nonnull PropertyObject sourceObject, @Nonnull PropertyObject targetObject) {
    throw new UnsupportedOperationException();
  }
}
