/*
 * Receives connectivity broadcasts and hands each one to the given executor as a
 * ReachabilityCheckTask, which compares the fresh status with lastStatus.
 */
package com.lanrotro.appfront;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import appfront.executor.Executor;
import appfront.net.ReachabilityStatus;

import javax.annotation.Nonnull;

/**
 * Catches CONNECTIVITY_CHANGE events.
 *
 */
public class ConnectivityReceiver extends BroadcastReceiver {
  @Nonnull ReachabilityMonitor monitor;
  @Nonnull private Executor executor;
  @Nonnull ReachabilityStatus lastStatus;
  @Nonnull Object source;

  public ConnectivityReceiver(@Nonnull ReachabilityMonitor monitor, @Nonnull Executor executor, @Nonnull Object source) {
    this.monitor = monitor;
    // Taken at construction, so the first broadcast notifies only if the status differs from the
    // one at start.
    this.lastStatus = monitor.getReachabilityStatus();
    this.executor = executor;
    this.source = source;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    this.executor.execute(new ReachabilityCheckTask(this));
  }
}
