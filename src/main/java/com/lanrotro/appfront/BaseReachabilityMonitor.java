/*
 * Turns a subclass-supplied NetworkInfo into a reachability status and manages one connectivity
 * broadcast registration per monitor. startMonitoring registers a ConnectivityReceiver with the
 * provider's context and records the monitor in the provider, so the provider's shutdown can stop
 * it; stopMonitoring undoes both steps. Subclasses choose which network is inspected through
 * getNetworkInfo2.
 */
package com.lanrotro.appfront;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import appfront.executor.Executor;
import appfront.net.ReachabilityStatus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstracts the behavior of checking reachability status.
 *
 */
public abstract class BaseReachabilityMonitor implements ReachabilityMonitor {
  @Nonnull
  private NetworkStatusProvider manager;
  @Nullable
  private ConnectivityReceiver receiver;

  public BaseReachabilityMonitor(@Nonnull NetworkStatusProvider manager) {
    this.manager = manager;
  }

  protected abstract NetworkInfo getNetworkInfo2();

  @Override
  public boolean startMonitoring(Executor executor, Object source) {
    Context context = this.manager.getContext();
    // Returns false when already monitoring or when the provider has no context, so a second call
    // never registers a second receiver.
    if (this.receiver != null || context == null) return false;

    this.receiver = new ConnectivityReceiver(this, executor, source);
    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    context.registerReceiver(this.receiver, filter);
    this.manager.addMonitor(this);
    return true;
  }

  @Override
  public void stopMonitoring() {
    Context context = this.manager.getContext();
    if (this.receiver == null || context == null) return;

    this.manager.removeMonitor(this);
    context.unregisterReceiver(this.receiver);
    this.receiver = null;
  }

  @Override
  @Nonnull
  public ReachabilityStatus getReachabilityStatus() {
    NetworkInfo info = this.getNetworkInfo2();
    // No info or a disconnected network means unreachable; a connected network counts as WiFi only
    // for TYPE_WIFI, and any other connected type is reported as WWAN.
    if (info == null || !info.isConnected()) return ReachabilityStatus.NOT_REACHABLE;
    if (info.getType() == ConnectivityManager.TYPE_WIFI) return ReachabilityStatus.REACHABLE_VIA_WIFI;
    return ReachabilityStatus.REACHABLE_VIA_WWAN;
  }

  @Override
  public boolean isUnreachableButAvailable() {
    NetworkInfo info = this.getNetworkInfo2();
    // True only when the network exists and is available but not connected.
    return info != null && info.isAvailable() && !info.isConnected();
  }
}
