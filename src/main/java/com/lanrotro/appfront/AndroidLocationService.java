/*
 * Connects the app's location managers to Android's system location service. startUpdates turns
 * the manager's desired accuracy into a Criteria, picks the best provider and registers for
 * updates. startCoarseUpdates uses the network provider, or GPS, with long intervals. A manager
 * with a delegate gets a DelegateLocationListener on the main looper, wrapped in a
 * LocationSubscription and stored per manager in one of two maps. A manager without a delegate
 * gets a broadcast PendingIntent to LocationReceiver, which is not stored in the maps and is
 * removed by rebuilding the same intent. Each start method first calls its matching stop, so a
 * manager holds at most one subscription of each kind.
 */
package com.lanrotro.appfront;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;

import appfront.application.LocationReceiver;
import appfront.executor.Executor;
import appfront.location.Location;
import appfront.location.LocationAccuracy;
import appfront.location.LocationAuthorizationStatus;
import appfront.location.LocationCoordinate2D;
import appfront.location.LocationManager;
import appfront.location.LocationManagerDelegate;
import appfront.runtime.Disposable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android implementation of {@link LocationService} with support for precise and coarse updates.
 * Managers without a delegate receive their updates through a broadcast to {@link LocationReceiver}.
 */
public class AndroidLocationService implements LocationService {
    
    /**
     * Subscriptions created by startUpdates, keyed by manager; only managers with a delegate get
     * an entry, because requestProviderUpdates returns null on the broadcast path.
     */
    private final Map<LocationManager, Disposable> activeSubscriptions = new HashMap<>();
    /**
     * Same as activeSubscriptions, but for startCoarseUpdates, so fine and coarse updates for one
     * manager can be stopped independently.
     */
    private final Map<LocationManager, Disposable> coarseSubscriptions = new HashMap<>();

    private final Context context;
    /**
     * Package-private so LocationSubscription can call removeUpdates on its listener.
     */
    final android.location.LocationManager systemManager;

    /**
     * @param context the application context for which this service should enable location support
     */
    public AndroidLocationService(Context context) {
        this.context = context;
        this.systemManager = (android.location.LocationManager) context
            .getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public LocationAuthorizationStatus authorizationStatus() {
        // Restricted only when both permissions are denied; granting either coarse or fine alone
        // yields AUTHORIZED, and the denied case maps to NOT_DETERMINED rather than a denial
        // status.
        boolean restricted = context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                                                                         context.getPackageName()) != PackageManager.PERMISSION_GRANTED
                             && context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                                                                            context.getPackageName()) != PackageManager.PERMISSION_GRANTED;
        return restricted ? LocationAuthorizationStatus.NOT_DETERMINED : LocationAuthorizationStatus.AUTHORIZED;
    }

    @Override
    public boolean hasLocationProviders() {
        List<String> providers = systemManager.getProviders(true);
        // getProviders(true) lists enabled providers only; a lone passive provider does not count,
        // e.g. ["passive"] gives false, while ["gps"] or ["passive", "network"] give true.
        return !providers.isEmpty() && (providers.size() != 1 || !android.location.LocationManager.PASSIVE_PROVIDER.equals(providers.get(0)));
    }

    @Override
    public boolean isSignificantChangeAvailable() {
        return false;
    }

    @Override
    public boolean isLocationAvailable() {
        // Depends only on providers being enabled; permission state from authorizationStatus is
        // not consulted here.
        return hasLocationProviders();
    }

    @Override
    public synchronized void startUpdates(LocationManager manager) {
        Criteria criteria = new Criteria();

        // Navigation, best and ten-meter accuracy ask for high horizontal accuracy, hundred meters
        // for medium, and every other value for low.
        switch (manager.getDesiredAccuracy()) {
            case BEST_FOR_NAVIGATION:
            case BEST:
            case NEAREST_TEN_METERS:
                criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                break;
            case HUNDRED_METERS:
                criteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
                break;
            default:
                criteria.setHorizontalAccuracy(Criteria.ACCURACY_LOW);
        }

        // Drops any earlier fine subscription and broadcast registration for this manager before
        // the new request, so repeated starts replace rather than stack listeners.
        stopUpdates(manager);

        // Minimum time between updates, in milliseconds
        long time = Double.isNaN(manager.getTimeFilter())
               ? 0
               : (long) Math.min(Long.MAX_VALUE, Math.max(0, manager.getTimeFilter() * 1000));

        // Minimum distance between updates, in meters
        float distance = Double.isNaN(manager.getDistanceFilter())
                   ? 0
                   : (float) manager.getDistanceFilter();

        // The time filter is in seconds and becomes milliseconds clamped at zero, e.g. 2.5 gives
        // 2500 and -3 gives 0; NaN for either filter means no limit (0). getBestProvider with
        // false also considers disabled providers, and a null result makes requestProviderUpdates
        // throw.
        Disposable subscription =
            requestProviderUpdates(manager, systemManager.getBestProvider(criteria, false), time, distance);

        // Null on the broadcast path, so nothing is stored and later cleanup relies on
        // removePendingIntentUpdates.
        if (subscription != null) {
            activeSubscriptions.put(manager, subscription);
        }
    }

    @Override
    public synchronized void stopUpdates(LocationManager manager) {
        // Removes the broadcast registration first (delegate-less managers only), then disposes
        // any listener subscription; calling it with nothing active does nothing.
        removePendingIntentUpdates(manager);

        Disposable subscription = activeSubscriptions.remove(manager);
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public synchronized void startCoarseUpdates(LocationManager manager) {
        stopCoarseUpdates(manager);

        // Network fixes come every 600000 ms (10 minutes), GPS fixes every 3600000 ms (1 hour),
        // and in both cases only after a move of at least 1000 meters.
        boolean hasNetwork = systemManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        Disposable subscription =
            requestProviderUpdates(manager,
                                   hasNetwork ? android.location.LocationManager.NETWORK_PROVIDER : android.location.LocationManager.GPS_PROVIDER,
                                   hasNetwork ? 600000 : 3600000,
                                   1000);

        if (subscription != null) {
            coarseSubscriptions.put(manager, subscription);
        }
    }

    @Override
    public synchronized void stopCoarseUpdates(LocationManager manager) {
        // Mirrors stopUpdates but uses coarseSubscriptions.
        removePendingIntentUpdates(manager);

        Disposable subscription = coarseSubscriptions.remove(manager);
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * The delegate check must give the same answer as at registration time for the broadcast
     * registration to be found and removed.
     */
    private void removePendingIntentUpdates(LocationManager manager) {
        if (manager.getDelegate() == null) {
            Intent receiverIntent = new Intent(context, LocationReceiver.class);

            // Built with the same request code 0, intent and flag as in requestProviderUpdates, so
            // Android resolves it to the registered PendingIntent and removeUpdates matches it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                                                                     0,
                                                                     receiverIntent,
                                                                     PendingIntent.FLAG_UPDATE_CURRENT);

            systemManager.removeUpdates(pendingIntent);
        }
    }

    private Disposable requestProviderUpdates(LocationManager manager, String provider, long time, float distance) {
        // A null provider, e.g. when getBestProvider finds none, surfaces as an unchecked
        // exception to the start caller.
        if (provider == null) {
            throw new RuntimeException("Location provider not found");
        }

        Disposable subscription = null;
        // Captured on the calling thread so the listener can later drop events once that executor
        // is shut down.
        Executor executor = Executor.currentExecutor();
        LocationManagerDelegate delegate = manager.getDelegate();

        if (delegate == null) {
            Intent receiverIntent = new Intent(context, LocationReceiver.class);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                                                                     0,
                                                                     receiverIntent,
                                                                     PendingIntent.FLAG_UPDATE_CURRENT);

            systemManager.requestLocationUpdates(provider, time, distance, pendingIntent);
        } else {
            DelegateLocationListener listener = new DelegateLocationListener(this, executor, delegate, manager);
            // Passing the main looper delivers listener callbacks on the main thread whichever
            // thread started the updates.
            systemManager.requestLocationUpdates(provider, time, distance, listener,
                                                 android.os.Looper.getMainLooper());
            subscription = new LocationSubscription(this, listener);
        }

        return subscription;
    }

    /**
     * Optional speed and bearing that the raw fix lacks are passed as -1; the fix time in epoch
     * milliseconds becomes a Date.
     */
    public static Location convertLocation(android.location.Location rawLocation) {
        return new Location(new LocationCoordinate2D(rawLocation.getLatitude(),
                                                     rawLocation.getLongitude()),
                            rawLocation.getAltitude(),
                            rawLocation.getAccuracy(),
                            rawLocation.hasAltitude() ? rawLocation.getAccuracy() : -1,
                            new Date(rawLocation.getTime()),
                            rawLocation.hasSpeed() ? rawLocation.getSpeed() : -1,
                            rawLocation.hasBearing() ? rawLocation.getBearing() : -1);
    }

    @Override
    public boolean isReceiverRegistered() {
        try {
            // GET_RECEIVERS fills in receivers declared in the manifest; a missing package name or
            // no matching entry both yield false.
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            // receivers is null when the manifest declares none
            if (pkgInfo.receivers == null) return false;
            for (ActivityInfo receiverInfo : pkgInfo.receivers) {
                // Compares against the fully qualified class name, so a receiver declared under
                // another name does not match.
                if (receiverInfo.name.equals(LocationReceiver.class.getName())) return true;
            }

        } catch (PackageManager.NameNotFoundException ignore) { }

        return false;
    }

    @Override
    public double distanceMeters(Location location1, Location location2) {
        float[] results = new float[1];
        // distanceBetween writes the distance in meters into results[0]; passing location2 first
        // does not change it, since the distance is the same in both directions.
        android.location.Location.distanceBetween(location2.coordinate.latitude, location2.coordinate.longitude,
                                                  location1.coordinate.latitude, location1.coordinate.longitude,
                                                  results);
        return results[0];
    }
}
