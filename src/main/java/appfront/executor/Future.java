/*
 * Abstract future API, where subclasses supply cancellation, state queries, peek, and the full
 * done and then forms that take an executor, priority and timeout. The shorter overloads default
 * to the current executor, BACKGROUND priority and an infinite timeout. Static helpers build
 * already completed futures and join futures. A join either pairs two values through a two-step
 * then chain or fills a list through per-index callbacks that share a countdown.
 */
package appfront.executor;

import appfront.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A frontend for a latent result.
 */
public abstract class Future<V> {
  /**
   * Requests cancellation of this future.
   *
   * @return false if the future has already been completed.
   */
  public abstract boolean cancel(boolean mayInterruptIfRunning);

  public abstract boolean isCancelled();

  /**
   * Has a result for this future been produced?
   *
   * @return true if the future is done.
   */
  public abstract boolean isDone();

  public abstract boolean isError();

  public abstract boolean isSuccess();

  @Nullable
  public abstract V peek();

  /**
   * Every shorter done overload below funnels into this form.
   */
  public abstract void done(@Nonnull Done<? super V> then, final @Nonnull Executor executor,
      final @Nonnull Priority priority, double timeout);

  public void done(@Nonnull Done<? super V> then) {
    done(then, Executor.currentExecutor(), Priority.BACKGROUND, Double.POSITIVE_INFINITY);
  }

  public void done(@Nonnull Done<? super V> then, double timeout) {
    done(then, Executor.currentExecutor(), Priority.BACKGROUND, timeout);
  }

  public void done(@Nonnull Done<? super V> then, final @Nonnull Executor executor,
      final @Nonnull Priority priority) {
    done(then, executor, priority, Double.POSITIVE_INFINITY);
  }

  @Nonnull
  public abstract <R> Future<R> then(@Nonnull Then<? super V, R> then, final @Nonnull Executor executor,
      final @Nonnull Priority priority, double timeout);

  @Nonnull
  public <R> Future<R> then(@Nonnull Then<? super V, R> then) {
    return then(then, Executor.currentExecutor(), Priority.BACKGROUND, Double.POSITIVE_INFINITY);
  }

  @Nonnull
  public <R> Future<R> then(@Nonnull Then<? super V, R> then, double timeout) {
    return then(then, Executor.currentExecutor(), Priority.BACKGROUND, timeout);
  }

  @Nonnull
  public <R> Future<R> then(@Nonnull Then<? super V, R> then, final @Nonnull Executor executor,
      final @Nonnull Priority priority) {
    return then(then, executor, priority, Double.POSITIVE_INFINITY);
  }

  @Nonnull
  public <R> Future<Pair<V, R>> join(@Nonnull Future<R> other) {
    return join(other, Executor.currentExecutor(), Priority.BACKGROUND);
  }

  @Nonnull
  public <R> Future<Pair<V, R>>
  join(@Nonnull Future<R> other, final @Nonnull Executor executor, final @Nonnull Priority priority) {
    // The pairer is shared by both steps, so it is built before the chain.
    final JoinPairStep pairer = new JoinPairStep(this);
    // The first step stores this future's value in the pairer and returns other. The second step
    // then receives other's value and pairs the two, e.g. 1 and "a" give Pair(1, "a").
    return then(new JoinSecondStep(this, pairer, other), executor, priority).then(pairer, executor, priority);
  }

  @Nonnull
  public static <V> Future<V> valueOf(@Nullable V result) {
    // Completed before it is returned, and a null result is allowed.
    final FutureValue<V> value = new FutureValue<>();
    value.setResult(result);
    return value;
  }

  @Nonnull
  public static <V> Future<V> errorOf(@Nonnull Throwable error) {
    final FutureValue<V> value = new FutureValue<>();
    // setError rejects a null error through checkNotNull.
    value.setError(error);
    return value;
  }

  @Nonnull
  @SafeVarargs
  public static <T> Future<List<T>> join(@Nonnull Future<T>... futures) {
    // Arrays.asList wraps the varargs array, and the defaults apply.
    return join(Arrays.asList(futures), Executor.currentExecutor(), Priority.BACKGROUND);
  }

  @Nonnull
  public static <T> Future<List<T>> join(@Nonnull List<Future<T>> futures) {
    return join(futures, Executor.currentExecutor(), Priority.BACKGROUND);
  }

  @Nonnull
  public static <T> Future<List<T>> join(@Nonnull List<Future<T>> futures, final @Nonnull Executor executor,
      final @Nonnull Priority priority) {
    // An empty list needs special handling, since no callback would ever complete result. It gets
    // an already completed future holding a new empty list.
    if (!futures.isEmpty()) {
      final FutureValue<List<T>> result = new FutureValue<>();

      final int futureCount = futures.size();
      // Filled with nulls so that each callback can write its own index in any completion order.
      // For example, three futures start the count at 3, and the list is delivered when the third
      // success arrives.
      final List<T> allResults = new ArrayList<>(futureCount);
      final int[] outstandingCount = {futureCount};   // Shared countdown of futures still pending
      for (int idx = 0; idx < futureCount; ++idx) {
        allResults.add(null);
        Future<T> future = futures.get(idx);
        // Every callback shares the same count and target, so a failure from any future sets the
        // error on result.
        future.done(new JoinListCallback(allResults, idx, outstandingCount, result), executor, priority);
      }
      return result;
    } else {
      return Future.valueOf(new ArrayList<>(0));
    }
  }
}
