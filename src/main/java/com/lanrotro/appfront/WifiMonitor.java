/*
 * Reports reachability of the WiFi network only, so a connected cellular link alone still reads as
 * not reachable.
 */
package com.lanrotro.appfront;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks the wifi network only.
 *
 */
class WifiMonitor extends BaseReachabilityMonitor {
  final NetworkStatusProvider manager;

  WifiMonitor(NetworkStatusProvider manager, NetworkStatusProvider provider) {
    super(provider);
    this.manager = manager;
  }

  @Override
  protected NetworkInfo getNetworkInfo2() {
    // A shut-down provider has no context; the null info then reads as not reachable.
    if (this.manager.context == null) return null;

    ConnectivityManager connectivity = (ConnectivityManager) this.manager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
  }
}
