/*
 * Public API for registering observers and posting notifications, with a lazily created shared
 * default center kept in a static field that other package classes may clear.
 */
package appfront.event;

import appfront.runtime.AdaptableObject;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NotificationCenter extends AdaptableObject {

  @Nullable
  static NotificationCenter instance;

  /**
   * Returns the shared default center, creating it on first use.
   */
  @Nonnull
  public static NotificationCenter defaultCenter() {
    // A cleared slot makes the next call build a fresh center.
    if (instance == null) {
      instance = new DefaultNotificationCenter();
    }
    assert instance != null;
    return instance;
  }

  /**
   * Package-private, so only classes in this package can subclass.
   */
  NotificationCenter() {

  }

  @Nonnull
  public abstract <O> ObserverRegistration addObserver(
      @Nonnull NotificationType<O> type, @Nonnull O observer);

  @Nonnull
  public abstract <O> ObserverRegistration addObserverToSource(
      @Nonnull NotificationType<O> type, @Nonnull Object source,
      @Nonnull O observer);

  public abstract void postNotification(@Nonnull Notification<?> not);

  public abstract void postNotificationFromSource(@Nonnull Notification<?> not,
      @Nonnull Object source);

}
