package com.lanrotro.appfront;

import appfront.location.Location;
import appfront.location.LocationAuthorizationStatus;
import appfront.location.LocationManager;

import javax.annotation.Nonnull;

/**
 * <p>
 * Access to the underlying operating system's location services.
 * </p>
 */
public interface LocationService {

    /**
     * Returns the authorization status for the application.
     *
     * @return the current authorization status
     */
    @Nonnull LocationAuthorizationStatus authorizationStatus();

    /**
     * Starts continuous updates using the provided parameters. {@link Location}
     * updates may be stopped at any point by passing the same manager
     * to {@link #stopUpdates(LocationManager)}.
     *
     * @param manager A non-null manager defining which types of events this
     *                client is interested in receiving
     */
    void startUpdates(@Nonnull LocationManager manager);

    /**
     * Stops all data updates to the {@link appfront.location.LocationManagerDelegate delegate}. May
     * be invoked multiple times. This method will
     * be ignored if there are no active updates.
     *
     * @param manager A non-null manager
     */
    void stopUpdates(@Nonnull LocationManager manager);

    /**
     * Returns {@code true} if at least one enabled provider other than a lone passive provider is available.
     *
     * @return {@code true} if at least one location provider is available
     */
    boolean hasLocationProviders();

    /**
     * Starts receiving low-frequency, coarse location updates. Any previous coarse
     * updates for the same manager are stopped first.
     *
     * @param manager A non-null manager defining which types of events this
     *                client is interested in receiving
     */
    void startCoarseUpdates(@Nonnull LocationManager manager);

    /**
     * Returns {@code true} if this device supports significant-change location tracking.
     *
     * @return {@code true} if significant-change tracking is available
     */
    boolean isSignificantChangeAvailable();

    /**
     * Stops all coarse updates to the {@link appfront.location.LocationManagerDelegate delegate}. May
     * be invoked multiple times. This method will
     * be ignored if there are no active updates.
     *
     * @param manager A non-null manager
     *
     * @see #startCoarseUpdates(LocationManager)
     * @see #stopUpdates(LocationManager)
     */
    void stopCoarseUpdates(@Nonnull LocationManager manager);

    /**
     * Returns {@code true} if location updates can currently be provided.
     *
     * @see #startUpdates
     * @see #authorizationStatus()
     */
    boolean isLocationAvailable();

    /**
     * Returns {@code true} if the receiver for background location updates is
     * declared by the application.
     */
    boolean isReceiverRegistered();

    /**
     * Returns the direct path distance (in meters) between two locations, or a negative
     * value if it cannot be determined.
     *
     * @param origin the starting location
     * @param destination the ending location
     */
    double distanceMeters(@Nonnull Location origin, @Nonnull Location destination);
}
