/*
 * Wraps a collection property as a read-only view. Every mutating method throws
 * UnsupportedOperationException, while contains, getFirst, getLast and checkValue are passed to
 * the wrapped delegate. Readers therefore see the same contents that the writable property holds.
 */
package appfront.property;

import javax.annotation.Nonnull;

class ReadOnlyCollectionProperty<O extends PropertyObject, V> extends CollectionProperty<O, V> {

  private CollectionProperty<O, V> delegate;

  ReadOnlyCollectionProperty(@Nonnull CollectionProperty<O, V> delegate) {
    // The delegate is kept as well, since every read below is answered by it rather than by this
    // view.
    super(delegate);
    this.delegate = delegate;
  }

  @Override
  public PropertyChange unset(O object) {
    // Mutation is rejected here as in every write method below, including the varargs set and all
    // four insert positions.
    throw new UnsupportedOperationException();
  }

  @Override
  public PropertyChange set(O object, V value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public PropertyChange set(O object, V... values) {
    throw new UnsupportedOperationException();
  }

  @Override
  public PropertyChange remove(O object, V value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public PropertyChange replace(O object, V value, V existing) {
    throw new UnsupportedOperationException();
  }

  @Override
  public PropertyChange insertFirst(O object, V value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public PropertyChange insertBelow(O object, V value, V existing) {
    throw new UnsupportedOperationException();
  }

  @Override
  public PropertyChange insertLast(O object, V value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public PropertyChange insertAbove(O object, V value, V existing) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean contains(@Nonnull O object, PropertyObject value) {
    return delegate.contains(object, value);
  }

  @Override
  public V getFirst(@Nonnull O object) {
    return delegate.getFirst(object);
  }

  @Override
  public V getLast(@Nonnull O object) {
    return delegate.getLast(object);
  }

  @Override
  public boolean checkValue(Object value) {
    return delegate.checkValue(value);
  }

  @Override
  boolean isDefaultValue() {
    // Returns false regardless of what the delegate reports.
    return false;
  }

  @Override
  void applyDefault(PropertyObject object) {
    // Applying defaults and copying values are writes, so the view throws here just like the
    // mutators do.
    throw new UnsupportedOperationException();
  }

  @Override
  void copyValue(PropertyObject sourceObject, PropertyObject targetObject) {
    throw new UnsupportedOperationException();
  }
}
