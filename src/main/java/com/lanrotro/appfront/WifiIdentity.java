package com.lanrotro.appfront;

/**
 * Holds a WiFi ssid or bssid pair.
 *
 */
public class WifiIdentity {
  /**
   * Both fields may be null when no wifi information is available.
   */
  public String ssid;
  public String bssid;

  public WifiIdentity(String ssid, String bssid) {
    this.ssid = ssid;
    this.bssid = bssid;
  }
}
