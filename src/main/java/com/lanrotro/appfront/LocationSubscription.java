/*
 * Ties a delegate listener to its owning service, so disposing removes it from the system location
 * manager. It registers itself in DisposableRegistry on creation and unregisters on dispose.
 */
package com.lanrotro.appfront;

import android.location.LocationListener;

import appfront.runtime.Disposable;

class LocationSubscription implements Disposable {

    private LocationListener listener;
    final AndroidLocationService owner;

    LocationSubscription(AndroidLocationService owner, LocationListener listener) {
        this.owner = owner;
        this.listener = listener;
        DisposableRegistry.register(this);
    }

    @Override
    public boolean isDisposed() {
        return listener == null;
    }

    @Override
    public synchronized void dispose() {
        if (listener != null) {
            owner.systemManager.removeUpdates(listener);
            // Clearing the listener makes isDisposed true and makes a repeated dispose skip the
            // removal.
            listener = null;
        }
        DisposableRegistry.unregister(this);
    }
}
