/*
 * A plain holder for what one background location notification reports: locations, an error, a
 * deferred error and a paused flag. Setters store values as given, and getters return them without
 * copying.
 */
package appfront.location;

import javax.annotation.Nullable;

/**
 * What a background location notification carries. Every value is null until set.
 */
public class LocationNotificationOptions {
    /**
     * The array is stored by reference, so later changes by the caller show through getLocations.
     */
    @Nullable private Location[] locations;
    @Nullable private LocationError locationError;
    @Nullable private LocationError deferredError;
    /**
     * Boxed so that null can mean no pause state was reported, which is distinct from false.
     */
    @Nullable private Boolean paused;

    @Nullable public Location[] getLocations() {
        return locations;
    }

    public void setLocations(@Nullable Location[] locations) {
        this.locations = locations;
    }

    @Nullable public LocationError getLocationError() {
        return locationError;
    }

    public void setLocationError(@Nullable LocationError locationError) {
        this.locationError = locationError;
    }

    @Nullable public LocationError getDeferredError() {
        return deferredError;
    }

    public void setDeferredError(@Nullable LocationError deferredError) {
        this.deferredError = deferredError;
    }

    @Nullable public Boolean getPaused() {
        return paused;
    }

    public void setPaused(@Nullable Boolean paused) {
        this.paused = paused;
    }
}
