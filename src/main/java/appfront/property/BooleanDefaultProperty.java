/*
 * A boolean property that stores its value as a binding on the holder and falls back to a default
 * when no binding exists. The default comes from the metadata's constant default value, or is
 * false when there is none. set and unset compare the old and new effective values. Only when they
 * differ do they look up an action, notify the holder and build a PropertyChange; otherwise they
 * return PropertyChange.EMPTY. Stored values are read by comparing their identity with
 * Boolean.TRUE.
 */
package appfront.property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class BooleanDefaultProperty extends BooleanProperty<PropertyObject> {
  private final boolean defaultValue;

  public BooleanDefaultProperty(@Nonnull String name,
      @Nonnull Class<? extends PropertyObject> holdingClass, @Nullable PropertyMetadata metadata,
      boolean readOnly) {
    super(name, holdingClass, metadata, true, readOnly);

    // Only a constant Boolean default is accepted; a non-constant default or a non-Boolean value
    // makes construction throw IllegalStateException.
    DefaultValue value = metadata == null ? null : metadata.getDefaultValue();
    if ( value == null )
      defaultValue = false;
    else if ( !value.isConstant() )
      throw new IllegalStateException();
    else {
      Object v = value.get();
      if ( !(v instanceof Boolean) ) {
        throw new IllegalStateException();
      }
      defaultValue = (Boolean)v;
    }
  }

  @Override
  public boolean checkValue(@Nullable Object value) {
    return value instanceof Boolean;
  }

  @Override
  @Nonnull
  public PropertyChange unset(@Nonnull PropertyObject holding) {
    PropertyValue binding;
    PropertyChange change;

    assert checkHolder(holding);
    assert holding.checkMutable();

    if ( (binding = holding.findBinding(this)) != null ) {
      // Remove the property value.
      PropertyAction action;

      // If the bound value equals the default, removing the binding leaves get unchanged, so no
      // notification fires. For example, with default false and a bound FALSE, the comparison is
      // false == false.
      if ( (binding.value == Boolean.TRUE) == defaultValue ) {
        holding.removeBinding(this);
        change = PropertyChange.EMPTY;
      }
      else {
        // The view and action are taken before the binding is removed, and the change is built
        // only after propertyDidChange has run.
        Property view = getViewOrSelf();
        action = holding.isActionEnabled() ? holding.actionFor(view) : null;

        holding.removeBinding(this);
        holding.propertyDidChange(view);

        change = PropertyChange.createChange(action, holding, view);
      }
    }
    else
      change = PropertyChange.EMPTY;

    return change;
  }

  @Override
  @Nonnull
  public PropertyChange set(@Nonnull PropertyObject holding, boolean value) {
    PropertyValue binding;
    PropertyChange change;

    assert checkHolder(holding);
    assert holding.checkMutable();

    binding = holding.findBinding(this);

    boolean oldValue = binding == null ? defaultValue : (binding.value == Boolean.TRUE);
    if ( oldValue == value ) {
      // Even when the value does not change, a missing binding is added, so the value stays pinned
      // if the default read later differs.
      if ( binding == null )
        holding.addBinding(new PropertyValue(this, value ? Boolean.TRUE : Boolean.FALSE));

      change = PropertyChange.EMPTY;
    }
    else {
      PropertyAction action;

      Property view = getViewOrSelf();
      action = holding.isActionEnabled() ? holding.actionFor(view) : null;

      if ( binding == null )
        holding.addBinding(new PropertyValue(this, value ? Boolean.TRUE : Boolean.FALSE));
      else
        binding.value = value ? Boolean.TRUE : Boolean.FALSE;

      holding.propertyDidChange(view);

      change = PropertyChange.createChange(action, holding, view);
    }

    return change;
  }

  @Override
  public boolean get(@Nonnull PropertyObject holding) {
    PropertyValue binding;

    assert checkHolder(holding);
    assert holding.checkAccess();

    return (binding = holding.findBinding(this)) == null ? this.defaultValue : binding.value == Boolean.TRUE;
  }

  @Override
  public boolean getBaseValue(@Nonnull PropertyObject holding) {
    return get(holding);
  }

  /**
   * Returning false keeps this property out of PropertyClass.propertyArray, so the PropertyObject
   * constructor never calls applyDefault for it; get supplies the default instead.
   */
  @Override
  boolean isDefaultValue() {
    return false;
  }

  @Override
  void applyDefault(@Nonnull PropertyObject holding) {
    // NO-OP
  }

  /**
   * Mirrors the source's binding state: with no source binding the target's binding is dropped, so
   * both read the default. Otherwise the same value object is shared.
   */
  @Override
  void copyValue(@Nonnull PropertyObject source, @Nonnull PropertyObject target) {
    PropertyValue valueSource, valueTarget;

    if ( (valueSource = source.findBinding(this)) == null )
      target.removeBinding(this);
    else if ( (valueTarget = target.findBinding(this)) == null )
      target.addBinding(new PropertyValue(this, valueSource.value));
    else
      valueTarget.value = valueSource.value;
  }
}
