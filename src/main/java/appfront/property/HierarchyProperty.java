/*
 * Gives a place in the container tree its own property key: HierarchicalObjectProperty passes this
 * key to propertyDidChange when it attaches or detaches a child. copyValue carries the container,
 * the containing property and the sibling links over to a target, then refreshes or unbinds the
 * target's adapter.
 */
package appfront.property;

import appfront.animation.TransactionObject;

import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.PropertyBinder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class HierarchyProperty extends Property {

  HierarchyProperty() {
    super("$hierarchy$", Void.TYPE, PropertyObject.class, null, false, false, false, false);
  }

  @Nonnull
  @Override
  Property createReadOnlyView() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean checkValue(@Nullable Object value) {
    // Every value fails, since the property carries no value of its own.
    return false;
  }

  @Override
  boolean isDefaultValue() {
    return false;
  }

  @Override
  void applyDefault(@Nonnull PropertyObject object) {

  }

  @Override
  void copyValue(@Nonnull PropertyObject sourceObject, @Nonnull PropertyObject targetObject) {
    // The old container and property are read first because the assignments below overwrite them,
    // and the adapter check compares old with new.
    final PropertyObject oldContainer = targetObject.container;
    final Property oldProperty = targetObject.containingProperty;

    final PropertyObject newContainer = TransactionObject.getPresentation((TransactionObject) sourceObject.container);
    final Property newProperty = targetObject.containingProperty = sourceObject.containingProperty;

    targetObject.container = newContainer;
    targetObject.nextSibling = TransactionObject.getPresentation((TransactionObject) sourceObject.nextSibling);
    targetObject.previousSibling =
        Preconditions.checkNotNull(TransactionObject.getPresentation((TransactionObject) sourceObject.previousSibling));

    // Update adapter
    final PropertyBinder adapter = targetObject.adapter;
    if (adapter != null) {
      // The adapter keeps its binding only when both container and containing property are
      // unchanged; any other move unbinds it.
      if ((oldContainer == newContainer) && (oldProperty == newProperty)) {
        adapter.update(targetObject);
      } else {
        adapter.unbind(targetObject);
      }
    }
  }
}
