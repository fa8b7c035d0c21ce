/*
 * Starts an AndroidLocationService for a LocationManager whose delegate logs each update as
 * latitude, longitude and speed, and each failure by error name, then injects GPS fixes through
 * Robolectric's shadow of the system location manager. One fix before stopUpdates must give
 * exactly one log entry, and the same fix after stopUpdates must give none.
 */
package com.lanrotro.appfront;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import appfront.executor.Executor;
import appfront.executor.ExecutorInternal;
import appfront.location.Location;
import appfront.location.LocationError;
import appfront.location.LocationManager;
import appfront.location.LocationManagerDelegate;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Location updates from the system reach the manager's delegate until updates stop.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLocationServiceTest {
    private ExecutorInternal executor;
    private final List<String> log = new ArrayList<>();

    @Before
    public void setUp() {
        // The listener needs an executor on this thread; one left by another test is used as is.
        if (Executor.of(Thread.currentThread()) == null) {
            executor = new ExecutorInternal(false);
        }
    }

    @After
    public void tearDown() {
        if (executor != null) {
            // Only an executor this test created is shut down; one found already on the thread is
            // left alone.
            executor.shutdownNow();
        }
    }

    @Test
    public void updatesReachTheDelegateUntilStopped() {
        Context context = RuntimeEnvironment.getApplication();
        android.location.LocationManager system =
            (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        AndroidLocationService service = new AndroidLocationService(context);
        LocationManager manager = new LocationManager();
        // Failures are logged too, so an error in place of a fix would change the log and fail the
        // assertions.
        manager.setDelegate(new LocationManagerDelegate() {
            @Override public void locationManagerDidUpdateLocations(LocationManager m, Location[] locations) {
                log.add(locations[0].coordinate.latitude + "," + locations[0].coordinate.longitude + " " + locations[0].speed);
            }
            @Override public void locationManagerDidFailWithError(LocationManager m, LocationError error) {
                log.add(error.name());
            }
        });
        service.startUpdates(manager);

        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.75);
        fix.setTime(1000);
        shadowOf(system).simulateLocation(fix);
        // Idling the main looper runs the pending listener callbacks, so the delegate has been
        // called before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        // No speed in the fix: -1.
        assertEquals("35.5,139.75 -1.0", log.get(0));

        service.stopUpdates(manager);
        shadowOf(system).simulateLocation(fix);
        // Same fix, same idle; after stopUpdates nothing is added, so the log still holds only the
        // first entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, log.size());
    }
}
