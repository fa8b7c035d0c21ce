package appfront.location;

import javax.annotation.Nonnull;

/**
 * Accuracy a {@link LocationManager} asks for, finest first.
 */
public enum LocationAccuracy {
    @Nonnull BEST_FOR_NAVIGATION,
    @Nonnull BEST,
    @Nonnull NEAREST_TEN_METERS,
    @Nonnull HUNDRED_METERS,
    @Nonnull KILOMETER,
    @Nonnull THREE_KILOMETERS
}
