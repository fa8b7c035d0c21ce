/*
 * Runs on the receiver's executor after a broadcast and posts a ReachabilityNotification from the
 * receiver's source only when the status differs from lastStatus, which it then updates.
 */
package com.lanrotro.appfront;

import appfront.event.NotificationCenter;
import appfront.net.ReachabilityNotification;
import appfront.net.ReachabilityStatus;

class ReachabilityCheckTask implements Runnable {
  final ConnectivityReceiver receiver;

  ReachabilityCheckTask(ConnectivityReceiver receiver) {
    this.receiver = receiver;
  }

  @Override
  public void run() {
    ReachabilityStatus status = this.receiver.monitor.getReachabilityStatus();
    if (this.receiver.lastStatus != status) {
      this.receiver.lastStatus = status;
      NotificationCenter.defaultCenter().postNotificationFromSource(new ReachabilityNotification(status), this.receiver.source);
    }
  }
}
