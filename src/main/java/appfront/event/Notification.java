package appfront.event;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base type of all notifications.
 *
 * @param <O> The observer type this notification is dispatched to.
 */
public abstract class Notification<O> {
  /**
   * Null until set from within the package.
   */
  @Nullable
  private Object source;

  protected Notification() {
  }

  @Nullable
  public Object getSource() {
    return source;
  }

  void setSource(@Nullable Object source) {
    this.source = source;
  }

  protected abstract void dispatch(@Nonnull O observer);

  @Nonnull
  public abstract NotificationType<O> getAssociatedType();
}
