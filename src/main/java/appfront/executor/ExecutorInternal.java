/*
 * Host-side handle onto an Executor that either reuses the executor already bound to a thread or
 * creates one for it. It then forwards the calls that drive the loop (waker, dispatch of one task,
 * wake-up requests, realignment, shutdown) to that executor. The static overloads do the same for
 * an executor passed in.
 */
package appfront.executor;

import com.lanrotro.appfront.ExecutorLoop;
import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;

public class ExecutorInternal {
  static {
    // Loading this class hands Executor a ThreadExecutorFactory as its factory.
    Executor.setFactory(new ThreadExecutorFactory());
  }

  public ExecutorInternal(boolean primary) {
    // Binds to the calling thread; checkNotNull guards the thread reference before delegating.
    this(primary, Preconditions.checkNotNull(Thread.currentThread()));
  }

  public ExecutorInternal(boolean primary, @Nonnull Thread thread) {
    // A new executor is created only when Executor.of finds none for this thread.
    Executor executor = Executor.of(thread);
    if(executor == null)
      executor = new Executor(primary, thread);
    this.executor = executor;

    // The primary flag must match whether the chosen executor is the UI executor. For example,
    // passing primary true for a thread whose reused executor is not the UI executor throws.
    if(primary != (Executor.uiExecutor() == executor))
      throw new IllegalStateException();
  }

  public ExecutorInternal(@Nonnull Executor executor) { this.executor = executor; }

  public void setSignal(@Nonnull ExecutorLoop signal) { executor.setWaker(signal); }

  public Executor getExecutor() { return executor; }

  /** Runs the next available task
   *  @return true if a task was run, false otherwise
   */
  public boolean dispatch() { return executor.runNextTask(); }

  public void requestExecutorSignal() { executor.scheduleWakeup(); }

  public void forceSkipDelayedSchedules() { executor.realignAllTasks(); }

  public void shutdownNow() { executor.shutdownNow(); }

  public boolean isShutdown() { return executor.isShutdown(); }

  public static void setSignal(@Nonnull Executor executor, @Nonnull ExecutorLoop signal) { executor.setWaker(signal); }

  public static boolean dispatch(@Nonnull Executor executor) { return executor.runNextTask(); }

  public static void requestExecutorSignal(@Nonnull Executor executor) { executor.scheduleWakeup(); }

  public static void forceSkipDelayedSchedules(@Nonnull Executor executor) { executor.realignAllTasks(); }

  @Nonnull
  private Executor executor;
}
