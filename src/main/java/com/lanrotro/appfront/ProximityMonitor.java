/*
 * Tracks the proximity sensor as a NEAR or FAR state and posts a DeviceProximityStateNotification
 * to the observer when the state flips. startListening registers the monitor itself as the sensor
 * listener and stores the observer. stopListening unregisters and resets the state to FAR, and if
 * the state had not been FAR it queues a ProximityNotifyTask on the UI executor to report
 * not-near. A non-null observer is what isObserving reports.
 */
package com.lanrotro.appfront;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import appfront.device.DeviceProximityStateNotification;
import appfront.event.NotificationCenter;
import appfront.executor.Executor;
import appfront.executor.Priority;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class ProximityMonitor implements SensorEventListener {
    @Nonnull
    private final SensorManager sensorManager;
    @Nullable
    private final Sensor sensor;
    @Nullable
    private Object observer;
    /**
     * Read once from the sensor; stays 0 when the device has no proximity sensor.
     */
    private float maxRange;
    private ProximityMonitor.ProximityState state;
    private boolean listening;

    public ProximityMonitor(Context context) {
        this.sensorManager = Preconditions.checkNotNull((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (this.sensor != null) {
            this.maxRange = this.sensor.getMaximumRange();
        }

        this.state = ProximityMonitor.ProximityState.FAR;
        this.listening = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean shouldBeNear = false;
        // Readings without values are ignored.
        if (event.values != null && event.values.length != 0) {
            ProximityMonitor.ProximityState newState = this.toState(event.values[0]);
            synchronized (this) {
                // Repeated readings in the same state post nothing.
                if (newState == this.state) {
                    return;
                }

                this.state = newState;
                // unregisterSensor also clears the observer, so when it runs here the read below
                // sees null and nothing is posted.
                if (this.listening && this.state == ProximityMonitor.ProximityState.FAR) {
                    this.unregisterSensor();
                }
            }

            // Read outside the lock; if stopListening cleared it meanwhile, nothing is posted.
            Object currentObserver = this.observer;
            if (currentObserver != null) {
                if (newState == ProximityMonitor.ProximityState.NEAR) {
                    shouldBeNear = true;
                }

                NotificationCenter.defaultCenter().postNotificationFromSource(
                        new DeviceProximityStateNotification(shouldBeNear), currentObserver);
                AnimationContext.current().commit();
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private ProximityMonitor.ProximityState toState(float value) {
        // FAR when the reading exceeds 5 or equals the maximum range, NEAR otherwise. With max
        // range 5, readings 0 and 3 are NEAR and 5 is FAR; with max range 10, 8 is FAR.
        return !(value > 5.0F) && value != this.maxRange ? ProximityMonitor.ProximityState.NEAR : ProximityMonitor.ProximityState.FAR;
    }

    public synchronized void startListening(@Nonnull Object listener) {
        // Only the first start takes effect; later calls keep the original observer until
        // stopListening.
        if (this.observer == null && this.sensor != null) {
            this.observer = listener;
            this.sensorManager.registerListener(this, this.sensor, SensorManager.SENSOR_DELAY_UI);
            this.listening = false;
        }
    }

    public void stopListening() {
        Object currentObserver;
        ProximityMonitor.ProximityState oldState;
        synchronized (this) {
            currentObserver = this.observer;
            // Saves the observer, then unregisters and clears it inside the lock; the notification
            // is sent outside it.
            this.unregisterSensor();
            oldState = this.state;
            this.state = ProximityMonitor.ProximityState.FAR;
        }

        if (oldState != ProximityMonitor.ProximityState.FAR && currentObserver != null) {
            Executor executor = Executor.uiExecutor();
            if (executor != null) {
                // Queued at SEND priority rather than posted directly, and dropped if no UI
                // executor exists.
                executor.execute(new ProximityNotifyTask(this, currentObserver), Priority.SEND);
            }
        }
    }

    /**
     * Clears the observer even without a sensor, so isObserving turns false either way.
     */
    private void unregisterSensor() {
        if (this.sensor != null) {
            this.sensorManager.unregisterListener(this);
        }

        this.listening = false;
        this.observer = null;
    }

    public synchronized boolean isObserving() {
        return this.observer != null;
    }

    public synchronized boolean isNear() {
        return this.state == ProximityMonitor.ProximityState.NEAR;
    }

    public enum ProximityState {
        NEAR,
        FAR
    }
}
