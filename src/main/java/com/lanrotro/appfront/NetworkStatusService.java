package com.lanrotro.appfront;

import javax.annotation.Nonnull;

/**
 * Provides services for determine the current network connectivity status.
 *
 */
public interface NetworkStatusService {
  void shutdown();

  /**
   * The shown provider's active monitor follows any active network, and its wifi monitor follows
   * only wifi.
   */
  @Nonnull
  ReachabilityMonitor createActiveMonitor();

  @Nonnull
  ReachabilityMonitor createWifiMonitor();

  @Nonnull
  WifiIdentity[] getWifiInfos();
}
