/*
 * Describes a property holding an ordered collection of values on a PropertyObject owner. The base
 * constructor receives true for its last flag along with the caller's containment choice.
 * Subclasses implement membership tests, first and last lookup, positional inserts, removal,
 * replacement, and whole-value set or unset, and each change returns a PropertyChange.
 */
package appfront.property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class CollectionProperty<O extends PropertyObject, V> extends Property {
   CollectionProperty(@Nonnull String name, @Nonnull Class<?> propertyType, @Nonnull Class<? extends PropertyObject> ownerType, @Nullable PropertyMetadata typeMetadata, boolean attached, boolean hasReadOnlyView, boolean containment) {
      super(name, propertyType, ownerType, typeMetadata, attached, hasReadOnlyView, containment, true);
   }

   @Override
   Property createReadOnlyView() {
      return createCopy();
   }

   CollectionProperty(@Nonnull CollectionProperty<O, V> writable) {
      super(writable);
   }

   @Nonnull
   CollectionProperty<O, V> createCopy() {
      // Read-only views wrap this property in a ReadOnlyCollectionProperty through the copy
      // constructor.
      return new ReadOnlyCollectionProperty<>(this);
   }

   @Nonnull
   @Override
   public CollectionProperty<O, V> getReadOnlyView() {
      return (CollectionProperty<O, V>) super.getReadOnlyView();
   }

   public abstract boolean contains(@Nonnull O object, @Nullable PropertyObject child);
   @Nullable public abstract V getFirst(@Nonnull O object);
   @Nullable public abstract V getLast(@Nonnull O object);
   @Nonnull public abstract PropertyChange insertAbove(@Nonnull O object, @Nonnull V value, @Nullable V before);
   @Nonnull public abstract PropertyChange insertBelow(@Nonnull O object, @Nonnull V value, @Nullable V after);
   @Nonnull public abstract PropertyChange insertFirst(@Nonnull O object, @Nonnull V value);
   @Nonnull public abstract PropertyChange insertLast(@Nonnull O object, @Nonnull V value);
   @Nonnull public abstract PropertyChange remove(@Nonnull O object, @Nonnull V value);
   @Nonnull public abstract PropertyChange replace(@Nonnull O object, @Nonnull V oldValue, @Nonnull V value);
   @Nonnull public abstract PropertyChange set(@Nonnull O object, @Nonnull V... value);
   /**
    * A one-argument call set(object, x) binds here even when x is null, because Java tries
    * non-varargs overloads before the varargs set above.
    */
   @Nonnull public abstract PropertyChange set(@Nonnull O object, @Nullable V value);
   @Nonnull public abstract PropertyChange unset(@Nonnull O object);
}
