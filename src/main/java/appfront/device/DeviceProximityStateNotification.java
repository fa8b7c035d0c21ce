/*
 * DeviceProximityStateNotification carries one proximity flag to DeviceProximityStateObserver
 * objects. dispatch calls deviceProximityStateDidChange on the observer.
 */
package appfront.device;

import appfront.event.Notification;
import appfront.event.NotificationType;

import javax.annotation.Nonnull;

public class DeviceProximityStateNotification extends Notification<DeviceProximityStateObserver> {

  /**
   * Static key shared by all instances; getAssociatedType returns it for every notification of
   * this kind.
   */
  @Nonnull public static final NotificationType<DeviceProximityStateObserver> TYPE = new NotificationType<DeviceProximityStateObserver>();

  /**
   * The flag given to the constructor. It is never changed afterwards, because there is no setter.
   */
  private boolean proximityState;

  public DeviceProximityStateNotification(boolean proximityState) {
    super();
    this.proximityState = proximityState;
  }

  @Override
  @Nonnull
  public NotificationType<DeviceProximityStateObserver> getAssociatedType() {
    return TYPE;
  }

  @Override
  protected void dispatch(@Nonnull DeviceProximityStateObserver observer) {
    observer.deviceProximityStateDidChange(this);
  }

  public boolean getProximityState() {
    return proximityState;
  }
}
