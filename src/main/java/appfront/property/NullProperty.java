/*
 * A placeholder property with a void value type. It accepts no value and has no default. Its
 * applyDefault and copyValue do nothing, and asking it for a read-only view throws
 * UnsupportedOperationException.
 */
package appfront.property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class NullProperty extends Property {
    NullProperty(@Nonnull String name, @Nonnull Class<? extends PropertyObject> holderType, @Nullable PropertyMetadata metadata) {
        super(name, void.class, holderType, metadata, false, false, false, false);
    }

    @Override
    @Nonnull
    Property createReadOnlyView() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean checkValue(@Nullable Object value) {
        // Returns false for every input, null included.
        return false;
    }

    @Override
    boolean isDefaultValue() {
        return false;
    }

    @Override
    void applyDefault(@Nonnull PropertyObject holder) {
    }

    @Override
    void copyValue(@Nonnull PropertyObject src, @Nonnull PropertyObject dst) {
    }
}
