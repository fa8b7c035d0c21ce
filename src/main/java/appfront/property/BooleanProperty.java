/*
 * Describes a boolean-valued property of PropertyObject owners. The constructor fixes the value
 * type to boolean.class and passes false for containment and for the last base flag. Subclasses
 * supply per-object reads, setting and unsetting, and each change returns a PropertyChange.
 */
package appfront.property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class BooleanProperty<O extends PropertyObject> extends Property {
   BooleanProperty(@Nonnull String name, @Nonnull Class<? extends PropertyObject> ownerType,
                   @Nullable PropertyMetadata typeMetadata, boolean attached, boolean hasReadOnlyView) {
      super(name, boolean.class, ownerType, typeMetadata, attached, hasReadOnlyView, false, false);
   }

   @Override
   Property createReadOnlyView() {
      return createCopy();
   }

   BooleanProperty(@Nonnull BooleanProperty<O> writable) {
      super(writable);
   }

   @Nonnull
   BooleanProperty<O> createCopy() {
      // Read-only views are separate ReadOnlyBooleanProperty instances built from this property by
      // the copy constructor.
      return new ReadOnlyBooleanProperty<>(this);
   }

   @Nonnull
   @Override
   public BooleanProperty<O> getReadOnlyView() {
      // The cast assumes the base view comes from createReadOnlyView, which here always yields a
      // BooleanProperty subclass.
      return (BooleanProperty<O>) super.getReadOnlyView();
   }

   public abstract boolean get(@Nonnull O object);
   public abstract boolean getBaseValue(@Nonnull O object);
   @Nonnull public abstract PropertyChange set(@Nonnull O object, boolean value);
   @Nonnull public abstract PropertyChange unset(@Nonnull O object);
}
