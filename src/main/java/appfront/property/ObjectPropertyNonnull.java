package appfront.property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Narrows ObjectProperty so that get, getBaseValue and set are annotated non-null, while unset
 * keeps its inherited signature and PropertyChange result.
 */
public abstract class ObjectPropertyNonnull<O extends PropertyObject, V> extends ObjectProperty<O, V> {
  ObjectPropertyNonnull(@Nonnull String name, @Nonnull Class<V> propertyType,
                        @Nonnull Class<? extends PropertyObject> ownerType,
                        @Nullable PropertyMetadata typeMetadata,
                        boolean attached, boolean hasReadOnlyView,
                        boolean containment) {
    super(name, propertyType, ownerType, typeMetadata, attached, hasReadOnlyView, containment);
  }

  /**
   * Accepts any ObjectProperty with matching type parameters, not just a non-null one, and copies
   * it through the base copy constructor, codec included.
   */
  ObjectPropertyNonnull(@Nonnull ObjectProperty<O, V> writable) {
    super(writable);
  }

  @Nonnull
  @Override
  public abstract V get(@Nonnull O object);
  @Nonnull
  @Override
  public abstract V getBaseValue(@Nonnull O object);
  @Nonnull
  @Override
  public abstract PropertyChange set(@Nonnull O object, @Nonnull V value);
}
