package appfront.executor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 *  A handler for notifications
 *  @see Future#done(Done, Executor, Priority, double)
 */
public abstract class Done<V> {
  /**
   * Called on the handler's executor once the future completes with a value, which may be null.
   */
  public abstract void didSuccess(@Nullable V value);
  public abstract void didFail(final @Nonnull Throwable error);

  /**
   * Cancellation and timeout both default to didFail, so overriding didFail alone covers all three
   * outcomes.
   */
  public void didCancel() {
    // default implementation sends a cancellation exception
    didFail(new CancellationException());
  }
  public void didTimeout() {
    // default implementation sends a timeout exception
    didFail(new TimeoutException());
  }

  public void didProgress(float fraction) {}
}
