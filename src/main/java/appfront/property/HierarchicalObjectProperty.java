package appfront.property;

import appfront.animation.TransactionObject;

import com.lanrotro.appfront.ClassUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class HierarchicalObjectProperty<V> extends ObjectPropertyNonnull<PropertyObject, V> {

  /**
   * An optional constraint for the valid values that this property can hold.
   */
  @Nullable
  private final ObjectValueValidator<V> validator;

  /**
   * Default value used if the property is not bound. Can be null if {@link #allowNull} is true.
   */
  @Nullable
  private final V defaultValue;

  /**
   * Set to true if null is an inhabitant of this property.
   */
  private final boolean allowNull;

  /**
   * Constructs a new simple property.
   *
   * @param name Name
   * @param valueClass Value class
   * @param holderClass Holder class
   * @param metadata Metadata
   * @param readOnly True if the property is read-only
   * @param containment True if the property holds its value as a contained child
   * @param nonNull True to reject null as a value
   * @param validator Optional constraint for the valid values
   */
  HierarchicalObjectProperty(@Nonnull String name,
      @Nonnull Class<V> valueClass,
      @Nonnull Class<? extends PropertyObject> holderClass,
      @Nullable PropertyMetadata metadata,
      boolean readOnly,
      boolean containment,
      boolean nonNull,
      @Nullable ObjectValueValidator<V> validator) {
    super(name, valueClass, holderClass, metadata, true, readOnly, containment);
    this.validator = validator;

    // Get default value
    final DefaultValue defaultSource = metadata == null ? null : metadata.getDefaultValue();
    // A constant default is accepted only when the property is not a containment or the constant is
    // null. Any dynamic default throws.
    if (defaultSource == null) {
      defaultValue = null;
    } else if (defaultSource.isConstant() && (!containment || defaultSource.get() == null)) {
      @SuppressWarnings("unchecked") final V defaultValueObject = (V) defaultSource.get();
      defaultValue = defaultValueObject;
    } else {
      throw new IllegalStateException();
    }

    // A non-null property rejects null.
    this.allowNull = !nonNull;

    // Contained values must be PropertyObjects.
    if (containment && !ClassUtils.isSubclassOf(PropertyObject.class, valueClass)) {
      throw new IllegalStateException();
    }

    // Check the validity of the default value.
    if (!checkValue(defaultValue)) {
      // The default must pass checkValue, including the null rule, so a null default requires null
      // to be allowed.
      throw new IllegalStateException();
    }
  }

  @Override
  public boolean checkValue(Object value) {
    // The cast to V is unchecked; the value's class is not tested here.
    return (allowNull || (value != null)) && ((validator == null) || validator.checkValue((V) value));
  }

  @Nonnull
  @Override
  public PropertyChange unset(@Nonnull PropertyObject object) {
    assert checkHolder(object);
    assert object.checkMutable();

    // Try to find a binding for the property
    PropertyChange change;
    final PropertyValue value = object.findBinding(this);
    if (value != null) {
       /*
        * No observable change has occurred if the existing value is equal to the default value. The current value is then
        * hidden and the binding is removed.
        */
      if ((defaultValue == null) ? (value.value == null) : defaultValue.equals(value.value)) {
        object.removeBinding(this);
        change = PropertyChange.EMPTY;
      } else {

        final Property property = getViewOrSelf();

        // Get an "implicit animation" if there is an active transaction
        final PropertyAction action = object.isActionEnabled() ? object.actionFor(property) : null;

        // Remove binding
        object.removeBinding(this);

        // Detach the previous child from this container
        final Object previous = value.value;
        // A contained child is detached: container links cleared, inherited flags reset, root
        // cleared, and a hierarchy change reported on the child.
        if (containment && (previous != null)) {
          final PropertyObject child = (PropertyObject) previous;
          child.container = null;
          child.containingProperty = null;
          child.combineFlags(Flag.inheritMask, 0);
          child.setRoot(null);
          child.propertyDidChange(PropertyObject.hierarchyProperty);
        }

        // Cause side effects
        object.propertyDidChange(property);

        // Create change object
        change = PropertyChange.createChange(action, object, property);
      }
    } else {
      change = PropertyChange.EMPTY;
    }
    return change;
  }

  @Nonnull
  @Override
  public PropertyChange set(@Nonnull PropertyObject object, @Nullable V newValue) {
    assert checkHolder(object);
    assert object.checkMutable();
    if (!checkValue(newValue)) {
      throw new IllegalArgumentException();
    }

    // Check conditions
    final PropertyChange change;
    // A child that already has a container may only be set again into this same object and
    // property, which is a no-op; any other container throws InvalidHierarchyException.
    if (containment && (newValue != null) && (((PropertyObject) newValue).container != null)) {
      if ((((PropertyObject) newValue).container != object) || (((PropertyObject) newValue).containingProperty != this)) {
        throw new InvalidHierarchyException();
      } else {
        change = PropertyChange.EMPTY;
      }
    } else {

      // Try to find a binding for the property
      final PropertyValue value = object.findBinding(this);
      final V oldValue = (value == null) ? defaultValue : (V) value.value;

      // Check if there is an observable change to report
      if ((newValue == null) ? (oldValue != null) : !newValue.equals(oldValue)) {

        final Property property = getViewOrSelf();

        // Get an "implicit animation" if there is an active transaction
        final PropertyAction action = object.isActionEnabled() ? object.actionFor(property) : null;

        // Set new value
        if (value == null) {

          // Create a new binding
          object.addBinding(new PropertyValue(this, newValue));
        } else {

          // Detach the previous child from this container
          final Object previous = value.value;
          // The old child is detached before the binding is overwritten, while value.value still
          // refers to it.
          if (containment && (previous != null)) {
            final PropertyObject child = (PropertyObject) previous;
            child.container = null;
            child.containingProperty = null;
            child.combineFlags(Flag.inheritMask, 0);
            child.setRoot(null);
            child.propertyDidChange(PropertyObject.hierarchyProperty);
          }

          // Update binding
          value.value = newValue;
        }

        // Attach the new child to this container
        if (containment && (newValue != null)) {
          // Attaching links the child to this object, passes down this object's inherited flags,
          // lifts the child's propagated flags into this object and gives the child this object's
          // root.
          final PropertyObject child = (PropertyObject) newValue;
          child.container = object;
          child.containingProperty = this;
          child.combineFlags(Flag.inheritMask, object.flagValues);
          object.propagateFlags(Flag.bubbleMask & child.flagValues);
          child.setRoot(object.root);
          child.propertyDidChange(PropertyObject.hierarchyProperty);
        }

        // Cause side effects
        object.propertyDidChange(property);

        // Create change object
        change = PropertyChange.createChange(action, object, property);
      } else {

        // An equal value with no binding still creates one, marking the property explicitly bound
        // for copyValue.
        if (value == null) {
          object.addBinding(new PropertyValue(this, newValue));
        }

        change = PropertyChange.EMPTY;
      }
    }
    return change;
  }

  @Nullable
  @Override
  public V get(@Nonnull PropertyObject object) {
    assert checkHolder(object);
    assert object.checkAccess();

    // Try to find a binding for the property
    final PropertyValue value = object.findBinding(this);
    return (value == null) ? defaultValue : (V) value.value;
  }

  @Nullable
  @Override
  public V getBaseValue(@Nonnull PropertyObject object) {
    return get(object);
  }

  @Override
  boolean isDefaultValue() {
    return false;
  }

  @Override
  void applyDefault(@Nonnull PropertyObject object) {
    // Not needed
  }

  @Override
  void copyValue(@Nonnull PropertyObject sourceObject, @Nonnull PropertyObject targetObject) {
    final PropertyValue value = sourceObject.findBinding(this);
    if (value == null) {
      targetObject.removeBinding(this);
    } else {

      // For animatable properties the copied value is the presentation counterpart of the source's
      // child, not the model object.
      final Object newValue =
          animatable ? TransactionObject.getPresentation((TransactionObject) value.value) : value.value;

      final PropertyValue targetValue = targetObject.findBinding(this);
      if (targetValue == null) {
        targetObject.addBinding(new PropertyValue(this, newValue));
      } else {
        targetValue.value = newValue;
      }
    }
  }
}
