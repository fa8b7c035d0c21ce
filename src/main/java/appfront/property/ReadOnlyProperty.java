/*
 * A read-only wrapper around an ObjectProperty. get, getBaseValue and checkValue are forwarded to
 * the delegate. set, unset, applyDefault and copyValue throw UnsupportedOperationException, so no
 * write can pass through the view.
 */
package appfront.property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings({"unchecked", "rawTypes"})
class ReadOnlyProperty<O extends PropertyObject, V> extends ObjectPropertyNonnull<O, V> {
    @Nonnull
    private final ObjectProperty<O, V> delegate;

    ReadOnlyProperty(@Nonnull ObjectProperty<O, V> delegate) {
        // The delegate is handed to the superclass constructor and also kept here, with its typed
        // reference, for forwarding reads.
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    @Nonnull
    public PropertyChange unset(@Nonnull O holder) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Nonnull
    public PropertyChange set(@Nonnull O holder, @Nullable V value) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Nullable
    public V get(@Nonnull O holder) {
        return this.delegate.get(holder);
    }

    @Override
    @Nullable
    public V getBaseValue(@Nonnull O holder) {
        return this.delegate.getBaseValue(holder);
    }

    @Override
    public boolean checkValue(@Nullable Object value) {
        return this.delegate.checkValue(value);
    }

    @Override
    boolean isDefaultValue() {
        // Reports no default, whatever default the delegate itself has.
        return false;
    }

    @Override
    void applyDefault(@Nonnull PropertyObject holder) {
        throw new UnsupportedOperationException();
    }

    @Override
    void copyValue(@Nonnull PropertyObject src, @Nonnull PropertyObject dst) {
        throw new UnsupportedOperationException();
    }
}
