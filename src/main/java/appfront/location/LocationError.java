package appfront.location;

import javax.annotation.Nonnull;

/**
 * Errors reported to a {@link LocationManagerDelegate} or in {@link LocationNotificationOptions}.
 */
public enum LocationError {
    /** No location can be found at the moment. */
    @Nonnull LOCATION_UNKNOWN,
    /** The provider was switched off or access was refused. */
    @Nonnull DENIED,
    /** The provider is out of service. */
    @Nonnull NETWORK
}
