/*
 * Backs the network services with an Android Context: it creates active-network and WiFi monitors
 * bound to itself, reports the connected WiFi network's SSID and BSSID, and tracks started
 * monitors so shutdown can stop them. Monitors add and remove themselves as they start and stop.
 */
package com.lanrotro.appfront;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implements the system default implementations of the network services.
 *
 */
public class NetworkStatusProvider implements NetworkStatusService {
  @Nullable
  Context context;
  @Nonnull
  private List<ReachabilityMonitor> monitors;

  public NetworkStatusProvider(@Nonnull Context context) {
    this.monitors = new ArrayList<ReachabilityMonitor>();
    this.context = context;
  }

  @Nullable
  public Context getContext() {
    return this.context;
  }

  @Override
  @Nonnull
  public ReachabilityMonitor createActiveMonitor() {
    return new ActiveNetworkMonitor(this, this);
  }

  @Override
  @Nonnull
  public ReachabilityMonitor createWifiMonitor() {
    return new WifiMonitor(this, this);
  }

  @Override
  @Nonnull
  public WifiIdentity[] getWifiInfos() {
    // Without a context or connection info, a single identity with null SSID and BSSID is
    // returned, so the array always has one element.
    if (this.context == null) return new WifiIdentity[] {new WifiIdentity(null, null)};

    WifiManager wifi = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifi.getConnectionInfo();
    if (wifiInfo == null) return new WifiIdentity[] {new WifiIdentity(null, null)};

    return new WifiIdentity[] {new WifiIdentity(wifiInfo.getSSID(), wifiInfo.getBSSID())};
  }

  @Override
  public void shutdown() {
    // Iterates over a copy because each stopMonitoring call removes its monitor from this list.
    for (ReachabilityMonitor monitor : this.monitors.toArray(new ReachabilityMonitor[this.monitors.size()])) {
      monitor.stopMonitoring();
    }
    // Cleared only after the monitors stop, since stopMonitoring needs the context to unregister;
    // afterwards monitors built here report not reachable and refuse to start.
    this.context = null;
  }

  public void addMonitor(@Nonnull ReachabilityMonitor monitor) {
    this.monitors.add(monitor);
  }

  public void removeMonitor(@Nonnull ReachabilityMonitor monitor) {
    this.monitors.remove(monitor);
  }
}
