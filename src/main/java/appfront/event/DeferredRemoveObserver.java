/*
 * Queued unregistration made while a dispatch is running; when the center flushes its pending
 * actions, perform removes the observer from its type and source list.
 */
package appfront.event;

class DeferredRemoveObserver implements NotificationCenterImpl.PendingAction {

  final NotificationCenterImpl center;

  private final NotificationType type;

  private final Object source;

  private final Object observer;

  DeferredRemoveObserver(NotificationCenterImpl center, NotificationType type,
      Object source, Object observer) {
    this.center = center;
    this.type = type;
    this.source = source;
    this.observer = observer;
  }

  @Override
  public void perform() {
    center.removeObserverEntry(type, source, observer);
  }
}
