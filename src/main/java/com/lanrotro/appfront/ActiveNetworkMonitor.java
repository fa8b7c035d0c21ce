/*
 * Reports reachability of whichever network the system currently treats as active, handing that
 * network's info to the shared status logic in BaseReachabilityMonitor.
 */
package com.lanrotro.appfront;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks the active network (wifi or cellular).
 */
class ActiveNetworkMonitor extends BaseReachabilityMonitor {
  final NetworkStatusProvider manager;

  ActiveNetworkMonitor(NetworkStatusProvider manager, NetworkStatusProvider provider) {
    super(provider);
    this.manager = manager;
  }

  @Override
  protected NetworkInfo getNetworkInfo2() {
    // A shut-down provider has no context, so the null result is read as not reachable.
    if (this.manager.context == null) return null;

    ConnectivityManager connectivity = (ConnectivityManager) this.manager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return connectivity.getActiveNetworkInfo();
  }
}
