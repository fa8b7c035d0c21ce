/*
 * A property whose value is kept for each holder in an ObjectValueStorage, with optional
 * validation, a default taken from metadata, and animation support for AnimationObject holders.
 * The constructor resolves the default into either a fixed constant or a DefaultValue evaluated on
 * each use, decides whether null is allowed, and checks the constant with checkValue. set and
 * unset write storage and keep a flag bit for each holder. For containment properties they also
 * rewire container links, then fire propertyDidChange and return a PropertyChange built from the
 * holder's action. get returns animated values on animation objects that are not their own model,
 * and stored values otherwise.
 */
package appfront.property;

import appfront.animation.AnimationObject;
import appfront.animation.TransactionObject;

import com.lanrotro.appfront.AnimationSupport;
import com.lanrotro.appfront.ObjectValueComputer;
import com.lanrotro.appfront.AnimationMath;
import com.lanrotro.appfront.ClassUtils;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.ValueCodec;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings({"unchecked", "rawTypes"})
class StoredProperty<O extends PropertyObject, V> extends ObjectPropertyNonnull<O, V> {
    @Nonnull
    private final ObjectValueStorage<O, V> storage;
    @Nullable
    private final ObjectValueValidator<V> validator;
    // Non-null only when the metadata default must be evaluated on each use. At most one of this
    // and defaultConstant is non-null.
    @Nullable
    private final DefaultValue defaultValue;
    @Nullable
    private final V defaultConstant;
    // Set only for AnimationObject holders whose metadata does not disable animation; get uses it
    // to compute values on non-model objects.
    @Nullable
    private final ObjectValueComputer animator;
    // Decides whether checkValue accepts null.
    private final boolean allowsNull;

    StoredProperty(@Nonnull String name, @Nonnull Class<V> valueType, @Nonnull Class<? extends PropertyObject> holderType, @Nullable PropertyMetadata metadata, boolean readOnly, boolean containment, boolean nonNull, @Nonnull ObjectValueStorage<O, V> storage, @Nullable ObjectValueValidator<V> validator) {
        super(name, valueType, holderType, metadata, false, readOnly, containment);
        this.storage = Preconditions.checkNotNull(storage);
        this.validator = validator;
        DefaultValue defaultValue;
        if (metadata == null) {
            defaultValue = null;
        } else {
            defaultValue = metadata.getDefaultValue();
        }

        if (defaultValue == null) {
            this.defaultValue = null;
            this.defaultConstant = null;
        } else if (defaultValue.isConstant() && (!containment || defaultValue.get() == null)) {
            this.defaultValue = null;
            this.defaultConstant = (V) defaultValue.get();
        } else {
            if (containment)
                throw new IllegalStateException();

            this.defaultValue = defaultValue;
            this.defaultConstant = null;
        }

        if (ClassUtils.isSubclassOf(AnimationObject.class, holderType) && !AnimationMath.isAnimationDisabled(metadata)) {
            this.animator = AnimationSupport.createObjectAccessor(this);
            // Animated properties also refuse null whenever ValueCodec supports the value type.
            // For example, nonNull false with a supported type still gives allowsNull false.
            this.allowsNull = !ValueCodec.isSupportedType(valueType) && !nonNull;
        } else {
            this.animator = null;
            this.allowsNull = !nonNull;
        }

        // Containment needs a PropertyObject value type, because set and unset cast values to
        // PropertyObject to update container links.
        if (containment && !ClassUtils.isSubclassOf(PropertyObject.class, valueType))
            throw new IllegalStateException();

        // With no evaluated default, the constant, possibly null, must pass checkValue. A property
        // with no default that refuses null fails here, because checkValue(null) returns false.
        if (this.defaultValue == null && !this.checkValue(this.defaultConstant))
            throw new IllegalStateException();
    }

    @Override
    public boolean checkValue(@Nullable Object value) {
        ObjectValueValidator<V> validator = this.validator;
        // Null passes only when allowsNull is true. The validator, if present, sees every value
        // that passes the null check, including null.
        return (this.allowsNull || value != null) && (validator == null || validator.checkValue((V) value));
    }

    @Override
    @Nonnull
    public PropertyChange unset(@Nonnull final O holder) {
        assert checkHolder(holder);

        assert holder.checkMutable();


        final PropertyChange change;
        // The stored value is reset only when clearFlagBits returns true; otherwise nothing is
        // written and EMPTY is returned.
        if (holder.clearFlagBits(maskIndex, mask)) {
            // The default is recomputed on each unset, so a DefaultValue-backed default is
            // evaluated and validated again here.
            V defaultValue = computeDefaultValue();
            V oldValue = this.storage.readValue(holder);
            // Null-safe equality: for example, a null default and a null old value count as equal,
            // so no notification is sent.
            if (defaultValue == null ? oldValue != null : !defaultValue.equals(oldValue)) {
                final Property targetProperty = this.getViewOrSelf();
                // The action is looked up before the write, while storage still holds the old
                // value.
                PropertyAction action = holder.isActionEnabled() ? holder.actionFor(targetProperty) : null;
                this.storage.writeValue(holder, defaultValue);
                // The detached child loses its container, containing property, inherited flags and
                // root, and is then told its hierarchy changed.
                if (this.containment && oldValue != null) {
                    final PropertyObject oldContainer = (PropertyObject) oldValue;
                    oldContainer.container = null;
                    oldContainer.containingProperty = null;
                    oldContainer.combineFlags(Flag.inheritMask, 0);
                    oldContainer.setRoot(null);
                    oldContainer.propertyDidChange(PropertyObject.hierarchyProperty);
                }

                holder.propertyDidChange(targetProperty);
                change = PropertyChange.createChange(action, holder, targetProperty);
            } else {
                // The default is written even when it equals the old value, but no one is notified
                // and no change is returned.
                this.storage.writeValue(holder, defaultValue);
                change = PropertyChange.EMPTY;
            }
        } else {
            change = PropertyChange.EMPTY;
        }

        return change;
    }

    @Override
    @Nonnull
    public PropertyChange set(@Nonnull final O holder, @Nullable final V value) {
        assert checkHolder(holder);

        assert holder.checkMutable();

        // Validation comes before any mutation, so a rejected value leaves the holder and its flag
        // bit untouched.
        if (!this.checkValue(value)) {
            throw new IllegalArgumentException();
        }

        PropertyChange ans;
        // An already-contained value is accepted only when it is already this holder's value for
        // this property. That case returns EMPTY without touching the flag bit; any other
        // container raises InvalidHierarchyException.
        if (this.containment && value != null && ((PropertyObject) value).container != null) {
            if (((PropertyObject) value).container != holder || ((PropertyObject) value).containingProperty != this) {
                throw new InvalidHierarchyException();
            }

            ans = PropertyChange.EMPTY;
        } else {
            // The set bit is marked even when the new value equals the old one.
            holder.setFlagBits(this.maskIndex, this.mask);
            final ObjectValueStorage<O, V> storage = this.storage;
            V oldValue = storage.readValue(holder);
            // Null-safe equality, the same as in unset; an equal value gives EMPTY with no write
            // or notification.
            if (value == null ? oldValue == null : value.equals(oldValue)) {
                ans = PropertyChange.EMPTY;
            } else {
                final Property targetProperty = this.getViewOrSelf();
                PropertyAction action = holder.isActionEnabled() ? holder.actionFor(targetProperty) : null;
                // The old child is detached before the write and the new child is attached after
                // it, so each child's hierarchy notification follows its own link change.
                if (this.containment) {
                    if (oldValue != null) {
                        final PropertyObject oldContainer = (PropertyObject) oldValue;
                        oldContainer.container = null;
                        oldContainer.containingProperty = null;
                        oldContainer.combineFlags(Flag.inheritMask, 0);
                        oldContainer.setRoot(null);
                        oldContainer.propertyDidChange(PropertyObject.hierarchyProperty);
                    }

                    storage.writeValue(holder, value);
                    if (value != null) {
                        final PropertyObject newContainer = (PropertyObject) value;
                        newContainer.container = holder;
                        newContainer.containingProperty = this;
                        // The child takes the holder's inheritable flag values, and the child's
                        // bubbling flags are then propagated up through the holder.
                        newContainer.combineFlags(Flag.inheritMask, holder.flagValues);
                        holder.propagateFlags(Flag.bubbleMask & newContainer.flagValues);
                        // The new child inherits the holder's current root before its hierarchy
                        // notification.
                        newContainer.setRoot(holder.root);
                        newContainer.propertyDidChange(PropertyObject.hierarchyProperty);
                    }
                } else {
                    storage.writeValue(holder, value);
                }

                holder.propertyDidChange(targetProperty);
                ans = PropertyChange.createChange(action, holder, targetProperty);
            }
        }

        return ans;
    }

    @Override
    @Nullable
    public V get(@Nonnull O holder) {
        assert checkHolder(holder);

        assert holder.checkAccess();
        V value;
        // On an animated property whose holder is not its own model, an explicit animation value
        // is returned if the storage has one; otherwise the animator computes one. Model objects
        // and non-animated properties read storage directly.
        if (this.animator != null && ((AnimationObject) holder).getModel() != holder) {
            if (this.storage.hasAnimationValue(holder)) {
                value = this.storage.getAnimationValue(holder);
            } else {
                value = (V) this.animator.computeObject((AnimationObject) holder);
            }
        } else {
            value = this.storage.readValue(holder);
        }

        return value;
    }

    @Override
    @Nullable
    public V getBaseValue(@Nonnull O holder) {
        assert checkHolder(holder);

        assert holder.checkAccess();


        // Always the stored value, bypassing any animation value.
        return this.storage.readValue(holder);
    }

    @Override
    boolean isDefaultValue() {
        // A null constant with no DefaultValue counts as having no default.
        return this.defaultValue != null || this.defaultConstant != null;
    }

    @Override
    void applyDefault(@Nonnull PropertyObject holder) {
        // Writes storage directly, without the flag bit, container links or notifications that
        // unset handles.
        this.storage.writeValue((O) holder, this.computeDefaultValue());
    }

    @Override
    void copyValue(@Nonnull PropertyObject src, @Nonnull PropertyObject dst) {
        // When animatable, the stored value is treated as a TransactionObject and its presentation
        // is copied instead of the object itself; a null source stays null.
        if (this.animatable) {
            TransactionObject srcTransitionValue = (TransactionObject) this.storage.readValue((O) src);
            this.storage.writeValue((O) dst, srcTransitionValue == null ? null : (V) TransactionObject.getPresentation(srcTransitionValue));
        } else {
            this.storage.writeValue((O) dst, this.storage.readValue((O) src));
        }

    }

    @Nullable
    private V computeDefaultValue() {
        V value;
        // Constants were checked once in the constructor; evaluated defaults are checked on every
        // call and throw IllegalStateException if checkValue rejects them.
        if (this.defaultValue == null) {
            value = this.defaultConstant;
        } else {
            value = (V) this.defaultValue.get();
            if (!this.checkValue(value)) {
                throw new IllegalStateException();
            }
        }

        return value;
    }
}
