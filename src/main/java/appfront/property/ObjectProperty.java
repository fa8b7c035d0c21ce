/*
 * Describes a reference-typed property of PropertyObject owners. For types that ValueCodec
 * supports, the constructor looks up a ValueCodec from the default value's object. The codec is
 * exposed through getAdapter and is shared with the read-only views built by the copy constructor.
 * Animation builders are bound to the property.
 */
package appfront.property;

import appfront.animation.BasicAnimationBuilder;
import appfront.animation.KeyframeAnimationBuilder;
import appfront.runtime.IAdaptable;

import com.lanrotro.appfront.AnimationMath;
import com.lanrotro.appfront.ValueCodec;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class ObjectProperty<O extends PropertyObject, V> extends Property {
    /**
     * Stays null when the type is unsupported or the metadata marks no default value.
     */
    @Nullable private ValueCodec<?> adapter;

    ObjectProperty(@Nonnull String name, @Nonnull Class<V> propertyType, @Nonnull Class<? extends PropertyObject> ownerType,
                   @Nullable PropertyMetadata typeMetadata,
                   boolean attached, boolean hasReadOnlyView, boolean containment) {
        super(name, propertyType, ownerType, typeMetadata, attached, hasReadOnlyView, containment, false);

        if (propertyType.isPrimitive()) {
          throw new IllegalStateException();
        }

        // Unsupported types, and metadata flagged by AnimationMath.isNoDefaultValue, skip the
        // codec lookup and leave adapter null.
        if (!ValueCodec.isSupportedType(getPropertyType()) || AnimationMath.isNoDefaultValue(typeMetadata)) {
          return;
        }

        // the codec is taken from the default value, which therefore must exist
        if (typeMetadata == null) {
          throw new IllegalStateException();
        }

        DefaultValue defaultValue = typeMetadata.getDefaultValue();
        if (defaultValue == null) {
          throw new IllegalStateException();
        }

        Object defaultObject = defaultValue.get();
        if (defaultObject == null) {
          throw new IllegalStateException();
        }

        // Throws ClassCastException if the default object is not IAdaptable; the assertions then
        // require a codec whose type equals the property type.
        adapter = ((IAdaptable) defaultObject).getAdapter(ValueCodec.class);
        assert adapter != null;
        assert propertyType == adapter.getType();
    }

    @Override
    Property createReadOnlyView() {
        return createCopy();
    }

    ObjectProperty(@Nonnull ObjectProperty<O, V> writable) {
        super(writable);
        // Shares the same codec reference, so a read-only view encodes values exactly as its
        // writable property does.
        adapter = writable.adapter;
    }

    @Nonnull
    ObjectProperty<O, V> createCopy() {
        return new ReadOnlyProperty<>(this);
    }

    @Nonnull
    @Override
    public ObjectProperty<O, V> getReadOnlyView() {
        return (ObjectProperty<O, V>) super.getReadOnlyView();
    }

    @Nullable
    @Override
    public <T> T getAdapter(@Nonnull Class<T> adapter) {
        // Only a request for ValueCodec.class is answered here, possibly with null; any other
        // class goes to the base lookup.
        return adapter == ValueCodec.class ? (T) this.adapter : super.getAdapter(adapter);
    }

    @Nonnull
    public BasicAnimationBuilder<V> basicAnimationBuilder() {
        return new BasicAnimationBuilder<>(this);
    }

    @Nonnull
    public KeyframeAnimationBuilder<V> keyframeAnimationBuilder(@Nonnull V... keyValues) {
        // The key values array is passed to the builder as given, in the caller's order.
        return new KeyframeAnimationBuilder<>(this, keyValues);
    }

    @Nullable
    public abstract V get(@Nonnull O object);

    @Nullable
    public abstract V getBaseValue(@Nonnull O object);

    @Nonnull
    public abstract PropertyChange set(@Nonnull O object, @Nullable V value);

    @Nonnull
    public abstract PropertyChange unset(@Nonnull O object);
}
