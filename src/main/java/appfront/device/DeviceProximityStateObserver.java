/*
 * Callback base type that receives DeviceProximityStateNotification when the proximity changes.
 */
package appfront.device;

import javax.annotation.Nonnull;

public abstract class DeviceProximityStateObserver {

  public abstract void deviceProximityStateDidChange(@Nonnull DeviceProximityStateNotification notification);
}
