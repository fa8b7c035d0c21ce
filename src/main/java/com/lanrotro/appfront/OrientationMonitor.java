/*
 * Turns accelerometer readings into a coarse DeviceOrientation and posts a
 * DeviceOrientationNotification to the observer each time it changes. The constructor picks the
 * default accelerometer and derives a rotation offset from the current configuration and display
 * rotation. Without an accelerometer, startListening and stopListening only log a warning. While
 * listening, the inner listener classifies each reading and stores and notifies changed values,
 * and getOrientation exposes the stored value only while listening.
 */
package com.lanrotro.appfront;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import appfront.device.DeviceOrientation;
import appfront.device.DeviceOrientationNotification;
import appfront.event.NotificationCenter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class OrientationMonitor {
    @Nullable
    private SensorEventListener sensorListener;
    @Nonnull
    private SensorManager sensorManager;
    @Nullable
    private Sensor sensor;
    /**
     * Sampling rate passed to registerListener; the one-argument constructor uses
     * SENSOR_DELAY_NORMAL.
     */
    private int sensorDelay;
    @Nullable
    private Object observer;
    /**
     * Last notified orientation; it is updated only when an observer is present.
     */
    @Nonnull
    private DeviceOrientation orientation;
    /**
     * Either 0 or 90, added to every computed angle.
     */
    private int rotationOffset;
    private boolean listening;

    public OrientationMonitor(Context context) {
        this(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public OrientationMonitor(Context context, int accuracy) {
        this.orientation = DeviceOrientation.UNKNOWN;
        this.listening = false;
        this.sensorManager = Preconditions.checkNotNull((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        this.sensorDelay = accuracy;
        // Null on devices without an accelerometer, in which case no listener is created.
        this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (this.sensor != null) {
            this.sensorListener = new OrientationListener();
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Landscape configuration at rotation 0 or 180, or portrait at 90 or 270, shifts all
        // computed angles by 90 degrees.
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE && (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) || context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT && (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270)) {
            this.rotationOffset = 90;
        }

    }

    public void startListening(@Nonnull Object listener) {
        if (this.sensor == null) {
            Log.w("OrientationEventListener", "Cannot detect sensors. Not enabled");
        } else {
            // A second start while listening keeps the first observer.
            if (!this.listening) {
                this.observer = listener;
                this.sensorManager.registerListener(this.sensorListener, this.sensor, this.sensorDelay);
                this.listening = true;
            }
        }
    }

    public void stopListening() {
        if (this.sensor == null) {
            Log.w("OrientationEventListener", "Cannot detect sensors. Invalid disable");
        } else {
            // Clearing the observer also stops any reading still being handled from posting, since
            // the listener checks it.
            if (this.listening) {
                this.sensorManager.unregisterListener(this.sensorListener);
                this.observer = null;
                this.listening = false;
            }
        }
    }

    public boolean isListening() {
        return this.listening;
    }

    public
    @Nonnull
    DeviceOrientation getOrientation() {
        // The stored value survives stopListening, but callers see UNKNOWN until listening starts
        // again.
        return this.listening ? this.orientation : DeviceOrientation.UNKNOWN;
    }

    class OrientationListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            DeviceOrientation newOrientation = DeviceOrientation.UNKNOWN;
            // All three axes are negated before use.
            float x = -event.values[0];
            float y = -event.values[1];
            float z = -event.values[2];
            float magnitude = x * x + y * y;
            // magnitude is the squared in-plane component. If 4*magnitude >= z*z, that component
            // is at least half of |z| and a rotation angle is read; otherwise the device lies flat
            // and only the sign of z matters.
            if (magnitude * 4.0F >= z * z) {
                float oneEightyOverPi = 57.29578F;
                // atan2 gives radians, converted to degrees. Example: raw (0, 9.8, 0) gives x=0,
                // y=-9.8, angle 90, orientation 90-90+0 = 0, so PORTRAIT.
                float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
                int orientation = 90 - Math.round(angle) + OrientationMonitor.this.rotationOffset;

                // Wraps into 0..359. Example: raw (9.8, 0, 0) gives angle 180, orientation -90,
                // wrapped to 270, so LANDSCAPE_LEFT.
                while (orientation >= 360) {
                    orientation -= 360;
                }

                while (orientation < 0) {
                    orientation += 360;
                }

                // True for 45 up to 315; the remaining bands, 0 to 44 and 315 to 359, are
                // PORTRAIT, and each other band spans 90 degrees.
                if ((orientation < 0 || orientation >= 45) && (315 > orientation || orientation >= 360)) {
                    if (45 <= orientation && orientation < 135) {
                        newOrientation = DeviceOrientation.LANDSCAPE_RIGHT;
                    } else if (135 <= orientation && orientation < 225) {
                        newOrientation = DeviceOrientation.PORTRAIT_UPSIDE_DOWN;
                    } else if (225 <= orientation && orientation < 315) {
                        newOrientation = DeviceOrientation.LANDSCAPE_LEFT;
                    }
                } else {
                    newOrientation = DeviceOrientation.PORTRAIT;
                }
            } else if (z < 0.0F) {
                newOrientation = DeviceOrientation.FACE_UP;
            } else {
                newOrientation = DeviceOrientation.FACE_DOWN;
            }

            // Read once so a concurrent stopListening that clears the field cannot leave the post
            // with null.
            final Object currentObserver = OrientationMonitor.this.observer;
            if (newOrientation != OrientationMonitor.this.orientation && currentObserver != null) {
                OrientationMonitor.this.orientation = newOrientation;
                NotificationCenter.defaultCenter().postNotificationFromSource(
                        new DeviceOrientationNotification(newOrientation), currentObserver);
                AnimationContext.current().commit();
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
