/*
 * Callback base type that receives DeviceBatteryNotification when the battery changes.
 */
package appfront.device;

import javax.annotation.Nonnull;

public abstract class DeviceBatteryObserver {

  public abstract void deviceBatteryDidChange(@Nonnull DeviceBatteryNotification notification);
}
