/*
 * Forwards Android location callbacks for one manager to its delegate. A new fix is converted with
 * convertLocation and passed as a one-element array. Out-of-service, temporarily-unavailable and
 * provider-disabled events become NETWORK, LOCATION_UNKNOWN and DENIED errors. Each forwarding
 * callback first checks the executor captured at registration, drops the event once it is shut
 * down, and commits the current AnimationContext after notifying the delegate.
 */
package com.lanrotro.appfront;

import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import appfront.executor.Executor;
import appfront.location.Location;
import appfront.location.LocationError;
import appfront.location.LocationManager;
import appfront.location.LocationManagerDelegate;

class DelegateLocationListener implements LocationListener {

    private final Executor executor;
    private final LocationManagerDelegate delegate;
    private final LocationManager manager;
    final AndroidLocationService owner;

    DelegateLocationListener(AndroidLocationService owner, Executor executor, LocationManagerDelegate delegate, LocationManager manager) {
        this.owner = owner;
        this.executor = executor;
        this.delegate = delegate;
        this.manager = manager;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (!executor.isShutdown()) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    delegate.locationManagerDidFailWithError(manager, LocationError.NETWORK);
                    AnimationContext.current().commit();
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    delegate.locationManagerDidFailWithError(manager, LocationError.LOCATION_UNKNOWN);
                    AnimationContext.current().commit();
                    break;
                case LocationProvider.AVAILABLE:
                    // AVAILABLE and any other status value produce no delegate call.
                    break;
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) {
        if (!executor.isShutdown()) {
            delegate.locationManagerDidFailWithError(manager, LocationError.DENIED);
            AnimationContext.current().commit();
        }
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        if (!executor.isShutdown()) {
            delegate.locationManagerDidUpdateLocations(manager,
                                                       new Location[]{ AndroidLocationService.convertLocation(location) });
            AnimationContext.current().commit();
        }
    }
}
