/*
 * DeviceOrientationNotification carries one DeviceOrientation value to DeviceOrientationObserver
 * objects. dispatch calls deviceOrientationDidChange on the observer.
 */
package appfront.device;

import appfront.event.Notification;
import appfront.event.NotificationType;

import javax.annotation.Nonnull;

public class DeviceOrientationNotification extends Notification<DeviceOrientationObserver> {

  /**
   * Static key shared by all instances; getAssociatedType returns it so this kind can be told
   * apart from other notification types.
   */
  @Nonnull public static final NotificationType<DeviceOrientationObserver> TYPE = new NotificationType<DeviceOrientationObserver>();

  @Nonnull private DeviceOrientation orientation;

  public DeviceOrientationNotification(@Nonnull DeviceOrientation orientation) {
    super();
    this.orientation = orientation;
  }

  @Override
  @Nonnull
  public NotificationType<DeviceOrientationObserver> getAssociatedType() {
    return TYPE;
  }

  @Override
  protected void dispatch(@Nonnull DeviceOrientationObserver observer) {
    // Hands over the notification itself, and the observer reads getOrientation from it.
    observer.deviceOrientationDidChange(this);
  }

  @Nonnull
  public DeviceOrientation getOrientation() {
    return orientation;
  }
}
