/*
 * Keeps a boolean value in a BooleanValueStorage and uses the holder's flag bits to track whether
 * it was set explicitly. set marks the flag and writes the value; unset clears the flag and writes
 * the resolved default back. Each write happens only when the stored value differs, and only then
 * are the holder notified and a PropertyChange built.
 */
package appfront.property;

import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A boolean property whose value is held in a {@link BooleanValueStorage}.
 */
class StoredBooleanProperty<O extends PropertyObject> extends BooleanProperty<O> {
    private final BooleanValueStorage<O> storage;
    /**
     * Held only for a non-constant default, which resolveDefault evaluates on each use.
     */
    private final DefaultValue defaultValue;
    /**
     * The value of a constant default; false when there is no default or the default is
     * non-constant.
     */
    private final boolean defaultConstant;

    public StoredBooleanProperty(@Nonnull String name, @Nonnull Class<? extends PropertyObject> ownerDeclaration,
                                 @Nullable PropertyMetadata metadata,
                                 boolean attached, @Nonnull BooleanValueStorage<O> storage) {
        super(name, ownerDeclaration, metadata, false, attached);
        this.storage = Preconditions.checkNotNull(storage);

        // A missing default behaves like a constant false; a constant default must be a Boolean,
        // or construction fails with IllegalStateException.
        final DefaultValue defaultValue = metadata == null? null: metadata.getDefaultValue();
        if (defaultValue == null) {
            this.defaultValue = null;
            this.defaultConstant = false;
        } else if (defaultValue.isConstant()) {
            this.defaultValue = null;
            final Object constantValue = defaultValue.get();
            if (!(constantValue instanceof Boolean))
                throw new IllegalStateException();
            this.defaultConstant = ((Boolean) constantValue);
        } else {
            this.defaultValue = defaultValue;
            this.defaultConstant = false;
        }
    }

    @Override
    public boolean checkValue(@Nullable Object value) {
        return value instanceof Boolean;
    }

    @Nonnull
    @Override
    public PropertyChange unset(@Nonnull O object) {
        assert checkHolder(object);
        assert object.checkMutable();

        PropertyChange change;
        // Nothing happens unless clearFlagBits reports true. Then the default is resolved and
        // written only if it differs; e.g. a stored true with a constant false default writes
        // false and notifies the holder.
        if (object.clearFlagBits(maskIndex, mask)) {
            final boolean value = resolveDefault();
            if (storage.readValue(object) != value) {
                final Property property = getViewOrSelf();
                final PropertyAction action = object.isActionEnabled()? object.actionFor(property): null;

                storage.writeValue(object, value);

                object.propertyDidChange(property);
                change = PropertyChange.createChange(action, object, property);
            } else {
                change = PropertyChange.EMPTY;
            }
        } else {
            change = PropertyChange.EMPTY;
        }
        return change;
    }

    @Nonnull
    @Override
    public PropertyChange set(@Nonnull O object, boolean value) {
        assert checkHolder(object);
        assert object.checkMutable();

        // The flag is set even when the value is unchanged, so a later unset still restores the
        // default.
        object.setFlagBits(maskIndex, mask);

        final BooleanValueStorage<O> storage = this.storage;
        PropertyChange change;
        if (storage.readValue(object) != value) {
            final Property property = getViewOrSelf();
            final PropertyAction action = object.isActionEnabled()? object.actionFor(property): null;

            storage.writeValue(object, value);

            object.propertyDidChange(property);
            change = PropertyChange.createChange(action, object, property);
        } else {
            change = PropertyChange.EMPTY;
        }
        return change;
    }

    @Override
    public boolean get(@Nonnull O object) {
        assert checkHolder(object);
        assert object.checkAccess();

        return storage.readValue(object);
    }

    @Override
    public boolean getBaseValue(@Nonnull O object) {
        assert checkHolder(object);
        assert object.checkAccess();

        return storage.readValue(object);
    }

    @Override
    boolean isDefaultValue() {
        // True for a non-constant default or a constant true; a constant false default and no
        // default both give false.
        return defaultValue != null || defaultConstant;
    }

    @Override
    void applyDefault(@Nonnull PropertyObject object) {
        storage.writeValue((O) object, resolveDefault());
    }

    @Override
    void copyValue(@Nonnull PropertyObject source, @Nonnull PropertyObject target) {
        // Copies only the raw stored value; the flag bits of the target are left unchanged.
        storage.writeValue((O) target, storage.readValue((O) source));
    }

    /**
     * A non-constant default is evaluated on every call and must return a Boolean, else
     * IllegalStateException.
     */
    private boolean resolveDefault() {
        boolean value;
        if (defaultValue == null) {
            value = defaultConstant;
        } else {
            final Object defaultValue = this.defaultValue.get();
            if (!(defaultValue instanceof Boolean))
                throw new IllegalStateException();
            value = ((Boolean) defaultValue);
        }
        return value;
    }
}
