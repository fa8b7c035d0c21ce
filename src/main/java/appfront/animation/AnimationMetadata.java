package appfront.animation;

import appfront.property.DefaultValue;
import appfront.property.PropertyAction;
import appfront.property.PropertyMetadata;

import com.lanrotro.appfront.TransactionListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Property metadata that returns the default callback as transaction listener.
 * Delegates all other lookups to `PropertyMetadata`.
 */
class AnimationMetadata extends PropertyMetadata {

  /**
   * Creates a property descriptor.
   *
   * @param flags   is the default value of the property.
   * @param action  is the action of the property.
   */
  AnimationMetadata(DefaultValue flags, PropertyAction action) {
    super(flags, action);
  }

  @SuppressWarnings("unchecked")
  @Nullable
  @Override
  public <T> T getAdapter(@Nonnull Class<T> interfaceClass) {
    T adapter;

    // Only the TransactionListener lookup is answered here, with the shared default callback of
    // AnimationObject; every other interface lookup goes to the superclass unchanged.
    if (interfaceClass == TransactionListener.class) {
      adapter = (T) AnimationObject.defaultCallback;
    } else {
      adapter = super.getAdapter(interfaceClass);
    }
    return adapter;
  }
}
