/*
 * Queued registration made while a dispatch is running; when the center flushes its pending
 * actions, perform adds the observer under its type and source.
 */
package appfront.event;

class DeferredAddObserver implements NotificationCenterImpl.PendingAction {

  final NotificationCenterImpl center;

  private final NotificationType type;

  private final Object source;

  private final Object observer;

  DeferredAddObserver(NotificationCenterImpl center, NotificationType type,
      Object source, Object observer) {
    this.center = center;
    this.type = type;
    this.source = source;
    this.observer = observer;
  }

  @Override
  public void perform() {
    center.addObserverEntry(type, source, observer);
  }
}
