/*
 * Keeps an attached property's value as a PropertyValue binding on the holding object, looked up
 * by the owning property. readValue and writeValue pass straight through to readOwned and
 * writeOwned, which add, update or remove that binding.
 */
package appfront.property;

import javax.annotation.Nonnull;

/**
 * Stores an attached property's object value as a {@link PropertyValue} on the holding object.
 */
class AttachedObjectStorage extends ObjectValueStorage {
    final ObjectCollectionProperty owner;

    AttachedObjectStorage(ObjectCollectionProperty owner) {
        this.owner = owner;
    }

    @Override
    public Object readValue(PropertyObject object) {
        return readOwned(object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        writeOwned(object, (PropertyObject) value);
    }

    public PropertyObject readOwned(@Nonnull PropertyObject object) {
        final PropertyValue binding = object.findBinding(owner);
        return binding == null? null: (PropertyObject) binding.value;
    }

    public void writeOwned(@Nonnull PropertyObject object, PropertyObject value) {
        final PropertyValue binding = object.findBinding(owner);
        // A binding exists only while the value is non-null: null with no binding does nothing,
        // the first non-null value adds one, null removes it, and any other value overwrites it in
        // place.
        if (binding == null) {
            if (value != null)
                object.addBinding(new PropertyValue(owner, value));
        } else {
            if (value == null)
                object.removeBinding(owner);
            else
                binding.value = value;
        }
    }
}
