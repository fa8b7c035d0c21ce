package appfront.location;

import javax.annotation.Nonnull;

/**
 * Whether the application may use location services.
 */
public enum LocationAuthorizationStatus {
    @Nonnull NOT_DETERMINED,
    @Nonnull RESTRICTED,
    @Nonnull AUTHORIZED
}
