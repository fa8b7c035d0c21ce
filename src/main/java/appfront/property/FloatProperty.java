/*
 * Describes a float-valued property of PropertyObject owners. The constructor fixes the type to
 * float.class, and subclasses supply per-object get, set and unset. The two builder methods start
 * basic or keyframe animations bound to this property.
 */
package appfront.property;

import appfront.animation.FloatBasicAnimationBuilder;
import appfront.animation.KeyframeAnimationBuilder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class FloatProperty<O extends PropertyObject> extends Property {
   FloatProperty(@Nonnull String name, @Nonnull Class<? extends PropertyObject> ownerType,
                 @Nullable PropertyMetadata typeMetadata, boolean attached, boolean hasReadOnlyView) {
      super(name, float.class, ownerType, typeMetadata, attached, hasReadOnlyView, false, false);
   }

   @Override
   Property createReadOnlyView() {
      return createCopy();
   }

   FloatProperty(@Nonnull FloatProperty<O> writable) {
      super(writable);
   }

   @Nonnull
   FloatProperty<O> createCopy() {
      // Read-only views wrap this property in a ReadOnlyFloatProperty through the copy
      // constructor.
      return new ReadOnlyFloatProperty<>(this);
   }

   @Nonnull
   @Override
   public FloatProperty<O> getReadOnlyView() {
      return (FloatProperty<O>) super.getReadOnlyView();
   }

   @Nonnull
   public FloatBasicAnimationBuilder basicAnimationBuilder() {
      return new FloatBasicAnimationBuilder(this);
   }

   @Nonnull
   public KeyframeAnimationBuilder<Float> keyframeAnimationBuilder(@Nonnull float... keyValues) {
      // A generic builder cannot take a float[], so each key value is boxed into a Float array of
      // the same length and order; no arguments yield an empty array.
      Float[] floats = new Float[keyValues.length];
      for (int i = 0; i < keyValues.length; i++) {
         floats[i] = keyValues[i];
      }

      return new KeyframeAnimationBuilder<>(this, floats);
   }

   public abstract float get(@Nonnull O object);
   public abstract float getBaseValue(@Nonnull O object);
   @Nonnull public abstract PropertyChange set(@Nonnull O object, float value);
   @Nonnull public abstract PropertyChange unset(@Nonnull O object);
}
