package appfront.executor;

import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FutureValue<V> extends FutureBase<V> {
  /**
   * Cancels this future, unless it has already completed.
   *
   * @return
   * false if the future was already done, otherwise the result of didCancel
   */
  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    // The done check and completion share the lock, so only one of several racing cancels
    // succeeds. didCancel runs after the lock is released.
    synchronized (monitor) {
      if (isDone())
        return false;
      this.complete(null, null, true);
    }
    return didCancel(mayInterruptIfRunning);
  }

  protected boolean didCancel(boolean mayInterruptIfRunning) { return true; }

  public void setFuture(@Nonnull Future<V> future) {
    // Mirrors another future's value, error, cancellation and progress. The callbacks run on the
    // current executor at SEND priority.
    future.done(new ForwardingCallback(this), Executor.currentExecutor(), Priority.SEND);
  }

  public void setResult(@Nullable V result) { this.complete(result, null, false); }

  /**
   * A null error is rejected, so a failed future always has a cause.
   */
  public void setError(@Nonnull Throwable error) { this.complete(null, Preconditions.checkNotNull(error), false); }

  public void setProgress(float progress) { this.updateProgress(progress);}
}
