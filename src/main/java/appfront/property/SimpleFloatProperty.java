package appfront.property;

import com.lanrotro.appfront.FloatUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Float property whose values live in per-object bindings; an object without a binding reads the
 * default value instead.
 */
class SimpleFloatProperty extends FloatProperty<PropertyObject> {

  /**
   * An optional constraint for the valid values that this property can hold.
   */
  @Nullable
  private final FloatValueValidator validator;

  /**
   * Default value used if the property is not bound.
   */
  private final float defaultValue;

  /**
   * Constructs a new simple property.
   *
   * @param name Name
   * @param holderClass Holder class
   * @param metadata Metadata
   * @param readOnly True if the property is read-only
   * @param validator Optional constraint for the valid values
   */
  public SimpleFloatProperty(@Nonnull String name,
      @Nonnull Class<? extends PropertyObject> holderClass,
      @Nullable PropertyMetadata metadata,
      boolean readOnly,
      @Nullable FloatValueValidator validator) {
    super(name, holderClass, metadata, true, readOnly);
    this.validator = validator;

    // Get default value
    final DefaultValue defaultSource = metadata == null ? null : metadata.getDefaultValue();
    // Without metadata or a default source the default is 0. Only a constant Float default is
    // accepted; any other kind throws IllegalStateException.
    if (defaultSource == null) {
      defaultValue = 0;
    } else if (defaultSource.isConstant()) {
      final Object defaultValueObject = defaultSource.get();
      if (!(defaultValueObject instanceof Float)) {
        throw new IllegalStateException();
      }
      defaultValue = (Float) defaultValueObject;
    } else {
      throw new IllegalStateException();
    }

    // Check the validity of the default value.
    if ((validator != null) && !validator.checkValue(defaultValue)) {
      // The default must pass the validator too, because get returns it for every unbound object.
      throw new IllegalStateException();
    }
  }

  @Override
  public boolean checkValue(@Nullable Object value) {
    return (value instanceof Float) && ((validator == null) || validator.checkValue((Float) value));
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
      if (FloatUtils.floatsEqual(value.floatValue, defaultValue)) {
        object.removeBinding(this);
        change = PropertyChange.EMPTY;
      } else {

        final Property property = getViewOrSelf();

        // Get an animation if there is an active transaction
        final PropertyAction action = object.isActionEnabled() ? object.actionFor(property) : null;

        // Remove binding
        object.removeBinding(this);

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
  public PropertyChange set(@Nonnull PropertyObject object, float newValue) {
    assert checkHolder(object);
    assert object.checkMutable();
    // An invalid value throws IllegalArgumentException before any binding is touched.
    if ((validator != null) && !validator.checkValue(newValue)) {
      throw new IllegalArgumentException();
    }

    // Try to find a binding for the property
    PropertyChange change;
    final PropertyValue value = object.findBinding(this);
    final float oldValue = (value == null) ? defaultValue : value.floatValue;

    // Check if there is an observable change to report
    if (FloatUtils.floatsEqual(oldValue, newValue)) {

      // Even a value equal to the current one creates a binding, so the property counts as
      // explicitly bound and copyValue will carry it over.
      if (value == null) {
        object.addBinding(new PropertyValue(this, newValue));
      }

      change = PropertyChange.EMPTY;
    } else {

      final Property property = getViewOrSelf();

      // Get an animation if there is an active transaction
      final PropertyAction action = object.isActionEnabled() ? object.actionFor(property) : null;

      // Set new value
      if (value == null) {

        // Create a new binding
        object.addBinding(new PropertyValue(this, newValue));
      } else {

        // Update binding
        value.floatValue = newValue;
      }

      // Cause side effects
      object.propertyDidChange(property);

      // Create change object
      change = PropertyChange.createChange(action, object, property);
    }
    return change;
  }

  @Override
  public float get(@Nonnull PropertyObject object) {
    assert checkHolder(object);
    assert object.checkAccess();

    // Try to find a binding for the property
    final PropertyValue value = object.findBinding(this);
    return (value == null) ? defaultValue : value.floatValue;
  }

  @Override
  public float getBaseValue(@Nonnull PropertyObject object) {
    return get(object);
  }

  @Override
  boolean isDefaultValue() {
    // Reports false; applyDefault does nothing because unbound objects already read defaultValue
    // through get.
    return false;
  }

  @Override
  void applyDefault(@Nonnull PropertyObject object) {
    // Not needed
  }

  @Override
  void copyValue(@Nonnull PropertyObject sourceObject, @Nonnull PropertyObject targetObject) {
    // Mirrors the source's binding state: an unbound source removes the target's binding,
    // otherwise the target gets the source's value.
    final PropertyValue value = sourceObject.findBinding(this);
    if (value == null) {
      targetObject.removeBinding(this);
    } else {
      final PropertyValue targetValue = targetObject.findBinding(this);
      if (targetValue == null) {
        targetObject.addBinding(new PropertyValue(this, value.floatValue));
      } else {
        targetValue.floatValue = value.floatValue;
      }
    }
  }
}
