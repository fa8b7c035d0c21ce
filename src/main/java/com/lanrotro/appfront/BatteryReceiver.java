/*
 * Broadcast receiver that turns battery-changed intents into a level fraction and a
 * DeviceBatteryState. It queues a BatteryNotifyTask on the given executor whenever either value
 * changes. AndroidDeviceInfo creates and registers it and reads the values through the getters.
 */
package com.lanrotro.appfront;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import appfront.device.DeviceBatteryState;
import appfront.executor.Executor;

import javax.annotation.Nonnull;

public class BatteryReceiver extends BroadcastReceiver {

    @Nonnull
    Object listener;

    @Nonnull
    private Executor executor;

    @Nonnull
    DeviceBatteryState batteryState = DeviceBatteryState.UNKNOWN;

    /**
     * Normally a fraction from 0 to 1; stays -1 until a broadcast carries both level and scale.
     */
    float batteryLevel = -1.0F;

    public BatteryReceiver(@Nonnull Executor executor, @Nonnull Object listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public float getBatteryLevel() {
        return this.batteryLevel;
    }

    @Nonnull
    public DeviceBatteryState getBatteryState() {
        return this.batteryState;
    }

    public void updateFromIntent(Intent intent) {
        int rawLevel = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        if (rawLevel != -1 && scale != -1) {
            // Example: level 45 with scale 100 gives 0.45.
            this.batteryLevel = (float) rawLevel / (float) scale;
        } else {
            this.batteryLevel = -1.0F;
        }

        int plugged = intent.getIntExtra("status", -1);
        // Status 2 maps to CHARGING, 5 to FULL, 3 or 4 to UNPLUGGED, and anything else, including
        // a missing extra (-1), to UNKNOWN.
        if (plugged == 2) {
            this.batteryState = DeviceBatteryState.CHARGING;
        } else if (plugged == 5) {
            this.batteryState = DeviceBatteryState.FULL;
        } else if (plugged != 3 && plugged != 4) {
            this.batteryState = DeviceBatteryState.UNKNOWN;
        } else {
            this.batteryState = DeviceBatteryState.UNPLUGGED;
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DeviceBatteryState oldState = this.batteryState;
        float oldLevel = this.batteryLevel;
        this.updateFromIntent(intent);
        // Notifies only on change, comparing against the values saved before the update.
        if (oldState != this.batteryState || oldLevel != this.batteryLevel) {
            this.executor.execute(new BatteryNotifyTask(this));
        }

    }
}
