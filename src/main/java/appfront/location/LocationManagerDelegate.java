package appfront.location;

import javax.annotation.Nonnull;

/**
 * Receives the updates of a {@link LocationManager}. Every callback does nothing by default.
 */
public abstract class LocationManagerDelegate {
    public void locationManagerDidUpdateLocations(@Nonnull LocationManager manager,
                                                  @Nonnull Location[] locations) {
    }

    public void locationManagerDidFailWithError(@Nonnull LocationManager manager,
                                                @Nonnull LocationError error) {
    }
}
