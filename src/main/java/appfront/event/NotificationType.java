package appfront.event;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

/**
 * A unique key for a kind of notification. Observers register with a
 * {@link NotificationCenter} under such a type in order to receive the
 * notifications of that kind.
 *
 * @param <O>
 *          the type of observer responsible for handling the notification this
 *          type represents
 */
public class NotificationType<O> {
  @Nonnull
  private static AtomicInteger idCounter = new AtomicInteger();

  private final int serialNumber;

  /**
   * Each instance takes the next value of a shared atomic counter, so hashes stay distinct; equals
   * remains Object identity.
   */
  public NotificationType() {
    serialNumber = idCounter.incrementAndGet();
  }

  @Override
  public final int hashCode() {
    return serialNumber;
  }
}
