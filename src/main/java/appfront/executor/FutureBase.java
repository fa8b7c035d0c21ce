package appfront.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds the outcome of a future (a value, an error or a cancellation) and delivers it to the
 * handlers registered through done and then, each on its own executor and priority.
 */
public abstract class FutureBase<V> extends Future<V> {
  private static final int PENDING = 0;
  private static final int SUCCEEDED = 1;
  private static final int FAILED = 2;
  private static final int CANCELLED = 3;

  /**
   * Guards the outcome and the handler list.
   */
  final @Nonnull Object monitor = new Object();

  /**
   * The executor that last started running this future's work; failures nobody observes are
   * reported to it.
   */
  @Nullable Executor executor;

  private int state = PENDING;
  @Nullable private V value;
  @Nullable private Throwable error;

  /** True once a handler was registered, so a failure will be seen by someone. */
  private boolean observed;

  @Nullable private List<Registration<? super V>> registrations;

  @Override
  public boolean isCancelled() {
    synchronized (monitor) {
      return state == CANCELLED;
    }
  }

  @Override
  public boolean isDone() {
    synchronized (monitor) {
      return state != PENDING;
    }
  }

  @Override
  public boolean isError() {
    synchronized (monitor) {
      return state == FAILED;
    }
  }

  @Override
  public boolean isSuccess() {
    synchronized (monitor) {
      return state == SUCCEEDED;
    }
  }

  @Nullable
  @Override
  public V peek() {
    synchronized (monitor) {
      return value;
    }
  }

  /**
   * Records the outcome, unless one was recorded before, and posts it to every registered handler.
   *
   * @return false if the future was already done.
   */
  boolean complete(@Nullable V result, @Nullable Throwable error, boolean cancelled) {
    final List<Registration<? super V>> pending;
    synchronized (monitor) {
      if (state != PENDING) {
        return false;
      }
      if (cancelled) {
        state = CANCELLED;
      } else if (error != null) {
        state = FAILED;
        this.error = error;
      } else {
        state = SUCCEEDED;
        this.value = result;
      }
      pending = registrations;
      registrations = null;
    }
    if (pending != null) {
      for (Registration<? super V> registration : pending) {
        registration.post();
      }
    }
    return true;
  }

  /**
   * Posts the progress fraction to the handlers of a future that is not done yet.
   */
  void updateProgress(float fraction) {
    final List<Registration<? super V>> pending;
    synchronized (monitor) {
      if (state != PENDING || registrations == null) {
        return;
      }
      pending = new ArrayList<>(registrations);
    }
    for (Registration<? super V> registration : pending) {
      registration.executor.execute(new ProgressTask(registration, fraction), registration.priority);
    }
  }

  /**
   * Returns a pooled future to the pending state and forgets its outcome and handlers.
   */
  void reset() {
    synchronized (monitor) {
      state = PENDING;
      value = null;
      error = null;
      observed = false;
      registrations = null;
      executor = null;
    }
  }

  /**
   * Called just before the future's work runs, on the thread that runs it.
   */
  void beforeRun() {
    executor = Executor.of(Thread.currentThread());
  }

  /**
   * @return the executor on which an uncaught failure of the work is reported, or null.
   */
  @Nullable
  Executor callbackExecutor() {
    return executor;
  }

  /**
   * @return true while no handler observes this future, so its failure would go unnoticed.
   */
  boolean canReportFailure() {
    synchronized (monitor) {
      return !observed;
    }
  }

  @Override
  public void done(@Nonnull Done<? super V> then, final @Nonnull Executor executor,
      final @Nonnull Priority priority, double timeout) {
    final Registration<? super V> registration = new Registration<>(this, then, executor, priority);
    synchronized (monitor) {
      observed = true;
      if (state == PENDING) {
        if (registrations == null) {
          registrations = new ArrayList<>(1);
        }
        registrations.add(registration);
        // The timeout runs on the handler's executor, like the outcome, so only one of them fires.
        if (timeout < Double.POSITIVE_INFINITY) {
          registration.timeoutTask = new TimeoutTask(registration);
          executor.execute(registration.timeoutTask, timeout, priority);
        }
        return;
      }
    }
    registration.post();
  }

  @Nonnull
  @Override
  public <R> Future<R> then(@Nonnull Then<? super V, R> then, final @Nonnull Executor executor,
      final @Nonnull Priority priority, double timeout) {
    final FutureValue<R> result = new FutureValue<>();
    done(new ThenCallback<V, R>(then, result), executor, priority, timeout);
    return result;
  }

  /**
   * One handler with the executor and priority it runs at.
   */
  private static final class Registration<T> implements Runnable {
    Registration(@Nonnull FutureBase<?> future, @Nonnull Done<T> handler, @Nonnull Executor executor,
        @Nonnull Priority priority) {
      this.future = future;
      this.handler = handler;
      this.executor = executor;
      this.priority = priority;
    }

    void post() {
      executor.execute(this, priority);
    }

    /**
     * Delivers the outcome, unless the timeout was delivered first.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void run() {
      if (finished) {
        return;
      }
      finished = true;
      if (timeoutTask != null) {
        executor.cancelExecution(timeoutTask, false);
      }
      final int state;
      final Object value;
      final Throwable error;
      synchronized (future.monitor) {
        state = future.state;
        value = future.value;
        error = future.error;
      }
      switch (state) {
        case SUCCEEDED:
          handler.didSuccess((T) value);
          break;
        case FAILED:
          handler.didFail(error);
          break;
        default:
          handler.didCancel();
          break;
      }
    }

    @Nonnull final FutureBase<?> future;
    @Nonnull final Done<T> handler;
    @Nonnull final Executor executor;
    @Nonnull final Priority priority;
    @Nullable Runnable timeoutTask;
    /** Set on the handler's executor once the outcome or the timeout was delivered. */
    boolean finished;
  }

  private static final class TimeoutTask implements Runnable {
    TimeoutTask(@Nonnull Registration<?> registration) { this.registration = registration; }

    @Override
    public void run() {
      if (!registration.finished) {
        registration.finished = true;
        registration.handler.didTimeout();
      }
    }

    @Nonnull private final Registration<?> registration;
  }

  private static final class ProgressTask implements Runnable {
    ProgressTask(@Nonnull Registration<?> registration, float fraction) {
      this.registration = registration;
      this.fraction = fraction;
    }

    @Override
    public void run() {
      if (!registration.finished) {
        registration.handler.didProgress(fraction);
      }
    }

    @Nonnull private final Registration<?> registration;
    private final float fraction;
  }

  /**
   * Runs a Then handler and completes the chained future from the future it returns. A handler that
   * throws fails the chained future; a CancellationException cancels it.
   */
  private static final class ThenCallback<V, R> extends Done<V> {
    ThenCallback(@Nonnull Then<? super V, R> then, @Nonnull FutureValue<R> result) {
      this.then = then;
      this.result = result;
    }

    @Override
    public void didSuccess(@Nullable V value) {
      try {
        result.setFuture(then.didSuccess(value));
      } catch (Throwable t) {
        fail(t);
      }
    }

    @Override
    public void didFail(@Nonnull Throwable error) {
      try {
        result.setFuture(then.didFail(error));
      } catch (Throwable t) {
        fail(t);
      }
    }

    @Override
    public void didCancel() {
      try {
        result.setFuture(then.didCancel());
      } catch (Throwable t) {
        fail(t);
      }
    }

    @Override
    public void didTimeout() {
      try {
        result.setFuture(then.didTimeout());
      } catch (Throwable t) {
        fail(t);
      }
    }

    @Override
    public void didProgress(float fraction) { then.didProgress(fraction); }

    private void fail(@Nonnull Throwable t) {
      if (t instanceof CancellationException)
        result.cancel(true);
      else
        result.setError(t);
    }

    @Nonnull private final Then<? super V, R> then;
    @Nonnull private final FutureValue<R> result;
  }
}
