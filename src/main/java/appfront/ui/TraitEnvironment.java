package appfront.ui;

import appfront.property.PropertyChange;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An object that has a trait collection and is told when it changes.
 */
public interface TraitEnvironment {

    @Nonnull
    TraitCollection getTraitCollection();

    /**
     * Called after the trait collection has changed; previousTraitCollection is the one before.
     */
    @Nonnull
    PropertyChange traitCollectionDidChange(@Nullable TraitCollection previousTraitCollection);
}
