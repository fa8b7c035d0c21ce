package appfront.executor;

import com.lanrotro.appfront.Throwables;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 *  A handler for completed work items.
 *  @see Future#then(Then, Executor, Priority, double)
 */
public abstract class Then<ValueType, ResultType> {
  /**
   * Must return a future, even for an immediate result. Future.valueOf gives an already-completed
   * one.
   */
  @Nonnull
  public abstract Future<ResultType> didSuccess(@Nullable ValueType value);

  @Nonnull
  public Future<ResultType> didFail(@Nonnull Throwable error) {
    // Rethrows the original error unchecked, so the failure leaves the handler instead of being
    // converted.
    throw Throwables.sneakyError(error);     // default implementation rethrows the error
  }

  /**
   * Cancellation and timeout become didFail calls, so one override handles all failure paths.
   */
  @Nonnull
  public Future<ResultType> didCancel() {
    // default implementation sends a cancellation exception
    return didFail(new CancellationException());
  }

  @Nonnull
  public Future<ResultType> didTimeout() {
    // default implementation sends a timeout exception
    return didFail(new TimeoutException());
  }

  public void didProgress(float fraction) {}
}
