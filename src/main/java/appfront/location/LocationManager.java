/*
 * Keeps the settings of one location client and passes start and stop requests to the service from
 * LocationServiceRegistry, handing over the manager itself. The static queries ask that service
 * about authorization and availability each time they are called, with nothing cached. Accuracy
 * starts at BEST, and both filters start as NaN.
 */
package appfront.location;

import com.lanrotro.appfront.LocationServiceRegistry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Starts and stops the delivery of location updates. A manager without a delegate receives its
 * updates as background location notifications.
 */
public class LocationManager {
    /**
     * Null by default. Changing it only stores the new value; the service is not called.
     */
    @Nullable private LocationManagerDelegate delegate;
    @Nonnull private LocationAccuracy desiredAccuracy = LocationAccuracy.BEST;
    /**
     * Minimum seconds between updates; NaN means no filter.
     */
    private double timeFilter = Double.NaN;
    /**
     * Minimum meters between updates; NaN means no filter.
     */
    private double distanceFilter = Double.NaN;

    @Nonnull public static LocationAuthorizationStatus authorizationStatus() {
        return LocationServiceRegistry.getService().authorizationStatus();
    }

    public static boolean locationServicesEnabled() {
        return LocationServiceRegistry.getService().isLocationAvailable();
    }

    public static boolean significantLocationChangeMonitoringAvailable() {
        return LocationServiceRegistry.getService().isSignificantChangeAvailable();
    }

    @Nullable public LocationManagerDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(@Nullable LocationManagerDelegate delegate) {
        this.delegate = delegate;
    }

    @Nonnull public LocationAccuracy getDesiredAccuracy() {
        return desiredAccuracy;
    }

    public void setDesiredAccuracy(@Nonnull LocationAccuracy desiredAccuracy) {
        this.desiredAccuracy = desiredAccuracy;
    }

    public double getTimeFilter() {
        return timeFilter;
    }

    /**
     * Any double is stored as given; setting NaN turns the filter off again.
     */
    public void setTimeFilter(double timeFilter) {
        this.timeFilter = timeFilter;
    }

    public double getDistanceFilter() {
        return distanceFilter;
    }

    /**
     * Stored as given, like the time filter; NaN turns it off.
     */
    public void setDistanceFilter(double distanceFilter) {
        this.distanceFilter = distanceFilter;
    }

    /**
     * The service receives this manager, so the matching stop call has to be made on the same
     * manager.
     */
    public void startUpdatingLocation() {
        LocationServiceRegistry.getService().startUpdates(this);
    }

    public void stopUpdatingLocation() {
        LocationServiceRegistry.getService().stopUpdates(this);
    }

    /**
     * Coarse updates are started and stopped through separate service calls from the standard
     * updates.
     */
    public void startMonitoringSignificantLocationChanges() {
        LocationServiceRegistry.getService().startCoarseUpdates(this);
    }

    public void stopMonitoringSignificantLocationChanges() {
        LocationServiceRegistry.getService().stopCoarseUpdates(this);
    }
}
