/*
 * Handle returned when an observer registers; removal takes the center's map lock and either drops
 * the entry at once or, during a dispatch, queues the removal.
 */
package appfront.event;

class CenterObserverRegistration extends ObserverRegistration {
  final NotificationCenterImpl center;

  private final NotificationType type;

  private final Object source;

  private final Object observer;

  CenterObserverRegistration(NotificationCenterImpl center,
      NotificationType type, Object source, Object observer) {
    this.center = center;
    this.type = type;
    this.source = source;
    this.observer = observer;
  }

  @Override
  public void removeFromCenter() {
    synchronized (center.observersByType) {
      // Same-thread observers reach here while their own dispatch is running, because the lock is
      // reentrant; removing at once would alter the list being iterated.
      if (center.nestingDepth > 0) {
        // Defer removal while notifications are being dispatched.
        center.queueRemoveObserver(type, source, observer);
      } else {
        center.removeObserverEntry(type, source, observer);
      }
    }
  }
}
