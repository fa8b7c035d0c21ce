/*
 * Wraps another BooleanProperty as a read-only view. Reads and value checks are forwarded to the
 * base property, while every mutating call, including applying a default or copying between
 * objects, throws UnsupportedOperationException.
 */
package appfront.property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class ReadOnlyBooleanProperty<O extends PropertyObject> extends BooleanProperty<O> {
    private BooleanProperty<O> base;

    ReadOnlyBooleanProperty(@Nonnull BooleanProperty<O> base) {
        super(base);

        this.base = base;
    }

    @Override
    public PropertyChange unset(O object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PropertyChange set(O object, boolean value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean get(@Nonnull O object) {
        return base.get(object);
    }

    @Override
    public boolean getBaseValue(@Nonnull O object) {
        return base.getBaseValue(object);
    }

    @Override
    public boolean checkValue(@Nullable Object value) {
        return base.checkValue(value);
    }

    @Override
    boolean isDefaultValue() {
        // Always false, so the view reports no default of its own.
        return false;
    }

    @Override
    void applyDefault(PropertyObject object) {
        throw new UnsupportedOperationException();
    }

    @Override
    void copyValue(PropertyObject source, PropertyObject target) {
        throw new UnsupportedOperationException();
    }
}
