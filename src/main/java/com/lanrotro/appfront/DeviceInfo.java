package com.lanrotro.appfront;

import appfront.device.DeviceBatteryState;
import appfront.device.DeviceOrientation;
import appfront.device.SystemType;
import appfront.device.UserInterfaceIdiom;

import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * Device properties plus orientation, battery and proximity notifications.
 */
public interface DeviceInfo {
    boolean isSupported();

    @Nonnull
    String getModel();

    @Nonnull
    String getPlatform();

    @Nonnull
    String getSystemVersion();

    @Nonnull
    SystemType getSystemType();

    @Nonnull
    String getDeviceModel();

    @Nonnull
    String getDeviceName();

    @Nonnull
    UserInterfaceIdiom getUserInterfaceIdiom();

    /**
     * Stays the same for the installation across launches.
     */
    @Nonnull
    UUID getUuid();

    /**
     * UNKNOWN while orientation is not being listened to.
     */
    @Nonnull
    DeviceOrientation getOrientation();

    boolean isOrientationListening();

    /**
     * Enables or disables orientation change notifications.
     *
     * @param listening whether to listen for orientation changes
     * @param listener  the source object of the posted notifications
     */
    void setOrientationListening(boolean listening, @Nonnull Object listener);

    /**
     * Level divided by scale, or -1 when not monitoring or when the level is unknown.
     */
    float getBatteryLevel();

    boolean isBatteryMonitoring();

    /**
     * Enables or disables battery change notifications.
     *
     * @param listening whether to listen for battery changes
     * @param listener  the source object of the posted notifications
     */
    void setBatteryListening(boolean listening, @Nonnull Object listener);

    /**
     * UNKNOWN when not monitoring.
     */
    @Nonnull
    DeviceBatteryState getBatteryState();

    boolean isProximityListening();

    /**
     * Enables or disables proximity change notifications.
     *
     * @param listening whether to listen for proximity changes
     * @param listener  the source object of the posted notifications
     */
    void setProximityListening(boolean listening, @Nonnull Object listener);

    boolean isProximityNear();

    void playClickSound();

    void vibrate2();

    /**
     * Stops all listeners and drops the context. Later listening requests are ignored.
     */
    void release();
}
