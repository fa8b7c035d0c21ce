package appfront.executor;

import appfront.runtime.AdaptableObject;

import javax.annotation.Nonnull;

/**
 * An ExecutorObject is bound to a particular Executor and can only be accessed
 * from within that executor
 */
public abstract class ExecutorObject extends AdaptableObject {
  @Nonnull
  public final Executor getExecutor() { return executor; }

  /**
   * The check compares threads, so it holds only on the thread running this object's executor.
   */
  public final boolean checkAccess() { return executor.getThread() == Thread.currentThread(); }

  /**
   * Throwing counterpart of checkAccess. The message names the object and both threads.
   */
  public final void verifyAccess() throws InvalidThreadAccessException {
    if(executor.getThread() != Thread.currentThread())
      throw new InvalidThreadAccessException("object:" + toString() + " expected thread:" + executor.getThread() +
          " actual thread:" + Thread.currentThread());
  }

  /**
   * Bound to whichever executor is current on the thread constructing the object.
   */
  @Nonnull
  private final Executor executor = Executor.currentExecutor();
}
