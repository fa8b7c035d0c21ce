/*
 * Runnable queued by BatteryReceiver that posts a DeviceBatteryNotification with the listener as
 * source. It reads the receiver's level and state when it runs, not when it was queued.
 */
package com.lanrotro.appfront;

import appfront.device.DeviceBatteryNotification;
import appfront.event.NotificationCenter;

class BatteryNotifyTask implements Runnable {
    final BatteryReceiver receiver;

    BatteryNotifyTask(BatteryReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        NotificationCenter.defaultCenter().postNotificationFromSource(
                new DeviceBatteryNotification(this.receiver.batteryLevel, this.receiver.batteryState), this.receiver.listener);
    }
}
