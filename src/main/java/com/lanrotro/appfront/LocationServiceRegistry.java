package com.lanrotro.appfront;

import appfront.location.Location;
import appfront.location.LocationAuthorizationStatus;
import appfront.location.LocationManager;

/**
 * <p>
 * Holds the installed location service, falling back to a restricted
 * implementation while none is installed.
 * </p>
 */
public class LocationServiceRegistry {

    /**
     * Null until install is called. getService returns defaultService in the meantime.
     */
    private static LocationService current;
    private static LocationService defaultService = new RestrictedLocationService();

/**
 * Installs the location service. May only be called once.
 *
 * @throws IllegalStateException if a service is already installed
 */
    public static void install(LocationService locationService) {
        // A second install throws even when given the same instance. Nothing here clears an
        // installed service.
        if (current != null) {
            throw new IllegalStateException();
        }
        current = locationService;
    }

    public static boolean isInstalled() { return current != null; }

/**
 * Returns the active location service.
 */
    public static LocationService getService() { return current == null ? defaultService : current; }

    /**
     * Reports everything as off: RESTRICTED status, no providers, ignored start and stop calls,
     * and -1 distance, the interface's value for "cannot be determined".
     */
    private static class RestrictedLocationService implements LocationService {

        @Override
        public LocationAuthorizationStatus authorizationStatus() {
            return LocationAuthorizationStatus.RESTRICTED;
        }

        @Override
        public boolean hasLocationProviders() { return false; }

        @Override
        public boolean isSignificantChangeAvailable() { return false; }

        @Override
        public boolean isLocationAvailable() { return false; }

        @Override
        public boolean isReceiverRegistered() { return false; }

        @Override
        public void startUpdates(LocationManager manager) { }

        @Override
        public void stopUpdates(LocationManager manager) { }

        @Override
        public void startCoarseUpdates(LocationManager manager) { }

        @Override
        public void stopCoarseUpdates(LocationManager manager) { }

        @Override
        public double distanceMeters(Location origin, Location destination) {
            return -1;
        }
    }
}
