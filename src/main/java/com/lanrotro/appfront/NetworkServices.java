/*
 * Holds one process-wide NetworkStatusService: it can be set only while none is set, getProvider
 * throws until one is, and shutdown shuts it down and clears it.
 */
package com.lanrotro.appfront;

/**
 * Provides services for determine the current network connectivity status.
 */
public class NetworkServices {
  private static NetworkStatusService provider;

  public static void setProvider(NetworkStatusService provider) {
    if (NetworkServices.provider != null) throw new IllegalStateException();
    NetworkServices.provider = provider;
  }

  public static NetworkStatusService getProvider() {
    if (provider == null) throw new UnsupportedOperationException();
    return provider;
  }

  public static void shutdown() {
    if (provider != null) {
      provider.shutdown();
      provider = null;
    }
  }
}
