/*
 * Battery states that Device.getBatteryState and DeviceBatteryNotification report.
 */
package appfront.device;

import javax.annotation.Nonnull;

public enum DeviceBatteryState {
  @Nonnull UNKNOWN,
  @Nonnull UNPLUGGED,
  @Nonnull CHARGING,
  @Nonnull FULL
}
