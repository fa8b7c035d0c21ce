/*
 * Feeds Robolectric's shadow sensor manager and battery broadcasts to an AndroidDeviceInfo
 * installed in DeviceRegistry, and checks that the matching notifications reach an observer
 * registered on the default NotificationCenter for the current Device. Each test registers one
 * observer, turns on the matching monitoring, sends readings and compares the log and the device's
 * own getter. Battery notifications are checked only after the main looper idles and the executor
 * is drained; sensor notifications are in the log as soon as sendSensorEvent returns.
 */
package com.lanrotro.appfront;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;

import appfront.device.Device;
import appfront.device.DeviceBatteryNotification;
import appfront.device.DeviceBatteryObserver;
import appfront.device.DeviceOrientation;
import appfront.device.DeviceOrientationNotification;
import appfront.device.DeviceOrientationObserver;
import appfront.device.DeviceProximityStateNotification;
import appfront.device.DeviceProximityStateObserver;
import appfront.event.NotificationCenter;
import appfront.event.ObserverRegistration;
import appfront.executor.ExecutorInternal;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Battery, orientation and proximity changes on the Android device reach the observers of the current Device.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> log = new ArrayList<>();
    private ExecutorInternal executor;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor proximity;
    private Device device;
    private ObserverRegistration registration;

    @Before
    public void setUp() {
        executor = new ExecutorInternal(true);
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // Proximity readings are judged against this maximum of 5: in the proximity test a reading
        // of 0 counts as near and a reading of 5 as not near.
        shadowOf(proximity).setMaximumRange(5);
        sensors.addSensor(accelerometer);
        sensors.addSensor(proximity);
        // As the application starts: the device's sensors are there before the framework.
        DeviceRegistry.setInstance(new AndroidDeviceInfo(context));
        device = Device.currentDevice();
    }

    @After
    public void tearDown() {
        // Every test sets registration, so its observer can be removed here; the registry is reset
        // so the next setUp installs a fresh AndroidDeviceInfo.
        registration.removeFromCenter();
        DeviceRegistry.reset();
        executor.shutdownNow();
    }

    private void sendSensorEvent(Sensor sensor, float... values) {
        // Builds a reading with the given values and delivers it to the listeners registered for
        // that sensor on the shadow manager.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    @Test
    public void batteryChangesReachTheObserver() {
        registration = NotificationCenter.defaultCenter().addObserverToSource(DeviceBatteryNotification.TYPE, device,
            new DeviceBatteryObserver() {
                @Override public void deviceBatteryDidChange(DeviceBatteryNotification n) {
                    log.add(n.getBatteryLevel() + " " + n.getBatteryState());
                }
            });
        device.setBatteryMonitoringEnabled(true);

        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Idling the main looper delivers the broadcast; the loop then calls dispatch until it
        // returns false, and only then is the log checked.
        shadowOf(Looper.getMainLooper()).idle();
        while (executor.dispatch()) {
        }
        // 0.45 is EXTRA_LEVEL 45 over EXTRA_SCALE 100, and BATTERY_STATUS_CHARGING comes out as
        // CHARGING.
        assertEquals(List.of("0.45 CHARGING"), log);
        assertEquals(0.45f, device.getBatteryLevel(), 0);
    }

    @Test
    public void orientationChangesReachTheObserver() {
        registration = NotificationCenter.defaultCenter().addObserverToSource(DeviceOrientationNotification.TYPE, device,
            new DeviceOrientationObserver() {
                @Override public void deviceOrientationDidChange(DeviceOrientationNotification n) {
                    log.add(n.getOrientation());
                }
            });
        // Each reading below puts the 9.8 value on a different axis, y then x then z, and each
        // changes the orientation, so three notifications are logged.
        device.beginGeneratingDeviceOrientationNotifications();

        // Upright, on its side, flat on its back.
        sendSensorEvent(accelerometer, 0, 9.8f, 0);
        sendSensorEvent(accelerometer, 9.8f, 0, 0);
        sendSensorEvent(accelerometer, 0, 0, 9.8f);
        assertEquals(List.of(DeviceOrientation.PORTRAIT, DeviceOrientation.LANDSCAPE_LEFT,
            DeviceOrientation.FACE_UP), log);
        assertEquals(DeviceOrientation.FACE_UP, device.getOrientation());
    }

    @Test
    public void proximityChangesReachTheObserver() {
        registration = NotificationCenter.defaultCenter().addObserverToSource(DeviceProximityStateNotification.TYPE, device,
            new DeviceProximityStateObserver() {
                @Override public void deviceProximityStateDidChange(DeviceProximityStateNotification n) {
                    log.add(n.getProximityState());
                }
            });
        device.setProximityMonitoringEnabled(true);

        sendSensorEvent(proximity, 0);
        assertEquals(true, device.getProximityState());
        sendSensorEvent(proximity, 5);
        // One notification per change: 0 is below the maximum range of 5 and reads near, 5 reaches
        // it and reads not near.
        assertEquals(List.of(true, false), log);
    }
}
