/*
 * Runnable queued by ProximityMonitor.stopListening that posts a not-near
 * DeviceProximityStateNotification. It uses the observer captured before the monitor cleared it,
 * and run never reads the monitor reference.
 */
package com.lanrotro.appfront;

import appfront.device.DeviceProximityStateNotification;
import appfront.event.NotificationCenter;

class ProximityNotifyTask implements Runnable {
    final ProximityMonitor monitor;
    private final Object observer;

    ProximityNotifyTask(ProximityMonitor monitor, Object observer) {
        this.monitor = monitor;
        this.observer = observer;
    }

    @Override
    public void run() {
        NotificationCenter.defaultCenter().postNotificationFromSource(new DeviceProximityStateNotification(false), this.observer);
    }
}
