package appfront.event;

/**
 * The result of registering an observer through a {@link NotificationCenter},
 * allowing the observer to be removed again.
 */
public abstract class ObserverRegistration {
  /**
   * Remove the registered observer from its {@link NotificationCenter}.
   */
  public abstract void removeFromCenter();
}
