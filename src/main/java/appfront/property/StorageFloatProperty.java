package appfront.property;

import appfront.animation.AnimationObject;

import com.lanrotro.appfront.AnimationMath;
import com.lanrotro.appfront.AnimationSupport;
import com.lanrotro.appfront.ClassUtils;
import com.lanrotro.appfront.FloatValueComputer;
import com.lanrotro.appfront.FloatUtils;
import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A float property that keeps its values in an external value storage.
 */
class StorageFloatProperty<O extends PropertyObject> extends FloatProperty<O> {

  /**
   * Delegate that provides a storage interface for values.
   */
  @Nonnull
  private final FloatValueStorage<O> storage;

  /**
   * An optional constraint for the valid values that this property can hold.
   */
  @Nullable
  private final FloatValueValidator validator;

  /**
   * An optional provider for the default value of the property.
   */
  @Nullable
  private final DefaultValue defaultSource;

  /**
   * A constant value that will be used as a default value if there is no default value source.
   */
  private final float constantDefault;

  /**
   * Computes values for presentation objects that have no stored animation value, or null.
   */
  @Nullable
  private final FloatValueComputer animator;

  /**
   * Constructs a new storage property.
   *
   * @param name Name
   * @param holderClass Holder class
   * @param metadata Metadata
   * @param readOnly True if the property is read-only
   * @param storage Storage for property values
   * @param validator Optional constraint for the valid values
   */
  public StorageFloatProperty(@Nonnull String name,
      @Nonnull Class<? extends PropertyObject> holderClass,
      @Nullable PropertyMetadata metadata,
      boolean readOnly,
      @Nonnull FloatValueStorage<O> storage,
      @Nullable FloatValueValidator validator) {
    super(name, holderClass, metadata, false, readOnly);
    this.storage = Preconditions.checkNotNull(storage);
    this.validator = validator;

    // Get default value
    final DefaultValue defaultSource = metadata == null ? null : metadata.getDefaultValue();
    if (defaultSource == null) {
      this.defaultSource = null;
      constantDefault = 0;
    } else if (defaultSource.isConstant()) {
      this.defaultSource = null;
      final Object defaultValueObject = defaultSource.get();
      if (!(defaultValueObject instanceof Float)) {
        throw new IllegalStateException();
      }
      constantDefault = (Float) defaultValueObject;
    } else {
      this.defaultSource = defaultSource;
      // A non-constant source is kept and read on every resolveDefault; constantDefault is then
      // NaN and never read.
      constantDefault = Float.NaN;
    }

    // Check the validity of the default value.
    if ((this.defaultSource == null) && (validator != null) && !validator.checkValue(constantDefault)) {
      // Only a constant default can be validated up front; a dynamic default is validated each
      // time resolveDefault reads it.
      throw new IllegalStateException();
    }

    // Find animator
    if (!ClassUtils.isSubclassOf(AnimationObject.class, holderClass) || AnimationMath.isAnimationDisabled(metadata)) {
      // An animator exists only for AnimationObject holders whose metadata does not disable
      // animation, which is what makes the casts in get valid.
      animator = null;
    } else {
      animator = AnimationSupport.createFloatAccessor(this);
    }
  }

  @Override
  public boolean checkValue(@Nullable Object value) {
    return (value instanceof Float) && ((validator == null) || validator.checkValue((Float) value));
  }

  @Nonnull
  @Override
  public PropertyChange unset(@Nonnull O object) {
    assert checkHolder(object);
    assert object.checkMutable();

    // Try to clear the property initialized-bit
    PropertyChange change;
    // Acts only if clearFlagBits reports the initialized bit was cleared; an already uninitialized
    // property yields no change.
    if (object.clearFlagBits(maskIndex, mask)) {

      // Find new value
      final float newValue = resolveDefault();
      // The stored value is compared with the resolved default; when floatsEqual holds, storage is
      // left untouched and no change is reported.
      final float oldValue = storage.readValue(object);

      // Check if there is an observable change to report
      if (FloatUtils.floatsEqual(oldValue, newValue)) {

        change = PropertyChange.EMPTY;
      } else {

        // Get property with view in mind
        final Property property = getViewOrSelf();

        // Get an animation if there is an active transaction
        final PropertyAction action = object.isActionEnabled() ? object.actionFor(property) : null;

        // Write default value
        storage.writeValue(object, newValue);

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
  public PropertyChange set(@Nonnull O object, float newValue) {
    assert checkHolder(object);
    assert object.checkMutable();
    if ((validator != null) && !validator.checkValue(newValue)) {
      throw new IllegalArgumentException();
    }

    // Mark the property as initialized
    object.setFlagBits(maskIndex, mask);

    // The bit was set before this comparison, so setting the value already stored still marks the
    // property initialized, and a later unset restores the default.
    PropertyChange change;
    final float oldValue = storage.readValue(object);

    // Check if there is an observable change to report
    if (FloatUtils.floatsEqual(oldValue, newValue)) {

      change = PropertyChange.EMPTY;
    } else {
      final Property property = getViewOrSelf();

      // Get an "implicit animation" if there is an active transaction
      final PropertyAction action = object.isActionEnabled() ? object.actionFor(property) : null;

      // Set new value
      storage.writeValue(object, newValue);

      // Cause side effects
      object.propertyDidChange(property);

      // Create change object
      change = PropertyChange.createChange(action, object, property);
    }
    return change;
  }

  @Override
  public float get(@Nonnull O object) {
    assert checkHolder(object);
    assert object.checkAccess();

    // Model objects, and holders without an animator, read storage directly. Presentation objects
    // prefer a stored animation value and otherwise ask the animator.
    if ((animator == null) || (((AnimationObject) object).getModel() == object)) {
      return storage.readValue(object);
    } else if (storage.hasAnimationValue(object)) {
      return storage.getAnimationValue(object);
    } else {
      return animator.computeFloat((AnimationObject) object);
    }
  }

  @Override
  public float getBaseValue(@Nonnull O object) {
    assert checkHolder(object);
    assert object.checkAccess();

    // Reads the stored value only, ignoring any animation value.
    return storage.readValue(object);
  }

  @Override
  boolean isDefaultValue() {
    // True when the default is dynamic or a constant other than 0.
    return (defaultSource != null) || !FloatUtils.floatsEqual(constantDefault, 0);
  }

  @Override
  void applyDefault(@Nonnull PropertyObject object) {
    storage.writeValue((O) object, resolveDefault());
  }

  @Override
  void copyValue(@Nonnull PropertyObject sourceObject, @Nonnull PropertyObject targetObject) {
    // Copies the stored value only; the initialized bit is not copied.
    storage.writeValue((O) targetObject, storage.readValue((O) sourceObject));
  }

  /**
   * Returns the constant default, or reads the dynamic source, which must yield a Float that
   * passes the validator; otherwise IllegalStateException.
   */
  private float resolveDefault() {
    final float newValue;
    if (defaultSource == null) {
      newValue = constantDefault;
    } else {
      final Object valueObject = defaultSource.get();
      if (!(valueObject instanceof Float)) {
        throw new IllegalStateException();
      }
      newValue = (Float) valueObject;
      if ((validator != null) && !validator.checkValue(newValue)) {
        throw new IllegalStateException();
      }
    }
    return newValue;
  }
}
