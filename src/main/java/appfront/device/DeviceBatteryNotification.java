/*
 * DeviceBatteryNotification carries a battery level and state to DeviceBatteryObserver objects.
 * dispatch calls deviceBatteryDidChange on the observer.
 */
package appfront.device;

import appfront.event.Notification;
import appfront.event.NotificationType;

import javax.annotation.Nonnull;

public class DeviceBatteryNotification extends Notification<DeviceBatteryObserver> {

  /**
   * One shared key for this notification kind; getAssociatedType returns it for every instance.
   */
  @Nonnull public static final NotificationType<DeviceBatteryObserver> TYPE = new NotificationType<DeviceBatteryObserver>();

  /**
   * Stored exactly as passed to the constructor, with no range check.
   */
  private float batteryLevel;
  @Nonnull
  private DeviceBatteryState batteryState;

  public DeviceBatteryNotification(float batteryLevel, @Nonnull DeviceBatteryState batteryState) {
    super();
    this.batteryLevel = batteryLevel;
    this.batteryState = batteryState;
  }

  @Override
  @Nonnull
  public NotificationType<DeviceBatteryObserver> getAssociatedType() {
    return TYPE;
  }

  @Override
  protected void dispatch(@Nonnull DeviceBatteryObserver observer) {
    // Passes the notification itself, so the observer reads the level and state through its
    // getters.
    observer.deviceBatteryDidChange(this);
  }

  public float getBatteryLevel() {
    return batteryLevel;
  }

  @Nonnull
  public DeviceBatteryState getBatteryState() {
    return batteryState;
  }
}
