/*
 * Callback base type that receives DeviceOrientationNotification when the orientation changes.
 */
package appfront.device;

import javax.annotation.Nonnull;

public abstract class DeviceOrientationObserver {

  public abstract void deviceOrientationDidChange(@Nonnull DeviceOrientationNotification notification);
}
