/*
 * Turns a location broadcast into a LocationNotificationOptions and delivers it to the app. If
 * ApplicationMain.current is set, the options go straight to that instance. Otherwise the launcher
 * activity class is instantiated and its runtime is started with the options. A new fix, an
 * explicitly disabled provider and a provider status can each set fields; when none of them set
 * anything, the broadcast is ignored.
 */
package appfront.application;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import appfront.location.Location;
import appfront.location.LocationError;
import appfront.location.LocationNotificationOptions;

import com.lanrotro.appfront.AndroidLocationService;
import com.lanrotro.appfront.Throwables;

public class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Force the extras to unparcel; if that throws, the intent is dropped
        try {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                bundle.containsKey(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        LocationNotificationOptions opts = new LocationNotificationOptions();
        if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
            android.location.Location androidLocation =
                    (android.location.Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            Location location = AndroidLocationService.convertLocation(androidLocation);
            // Only the single location carried in this extra is converted, so the array always has
            // exactly one element.
            opts.setLocations(new Location[]{location});
        }

        // The default of true means a broadcast without this extra is not treated as a disabled
        // provider; only an explicit false sets DENIED.
        if (!intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, true)) {
            opts.setLocationError(LocationError.DENIED);
        }

        if (intent.hasExtra(LocationManager.KEY_STATUS_CHANGED)) {
            int status = intent.getIntExtra(LocationManager.KEY_STATUS_CHANGED,
                    LocationProvider.OUT_OF_SERVICE);
            // This runs after the provider check, so it can overwrite DENIED: a broadcast with the
            // provider disabled and status OUT_OF_SERVICE ends with NETWORK. AVAILABLE, or any
            // status not listed, leaves the error as it was.
            switch ( status ) {
                case LocationProvider.AVAILABLE:
                    break;

                case LocationProvider.OUT_OF_SERVICE:
                    opts.setLocationError(LocationError.NETWORK);
                    break;

                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    opts.setLocationError(LocationError.LOCATION_UNKNOWN);
                    break;
            }
        }

        // Nothing to notify
        if (null == opts.getLocations() && null == opts.getLocationError()
                && null == opts.getDeferredError() && null == opts.getPaused()) {
            return;
        }

        assert null != context;
        if ( null != ApplicationMain.current ) {
            ApplicationMain.current.applyLocationOptions(context, opts);
        }
        else {
            try {
                String activityName = BackgroundReceiver.findLauncherActivity(context);
                Class<?> launcher = Class.forName(activityName);
                // The launcher class named by BackgroundReceiver must be an ApplicationMain with a
                // no-argument constructor. A failed lookup, construction or cast is rethrown
                // unchecked through Throwables.sneakyError.
                ApplicationMain app = (ApplicationMain) (launcher.newInstance());
                ApplicationLaunchOptions launchOpts = new ApplicationLaunchOptions();
                app.startRuntime(context, launchOpts, opts, new ComponentName(context, launcher));
            }
            catch ( Exception ex ) {
                throw Throwables.sneakyError(ex);
            }
        }
    }
}
