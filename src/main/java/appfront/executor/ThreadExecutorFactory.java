package appfront.executor;

import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.ExecutorProvider;
import com.lanrotro.appfront.Throwables;

import java.util.concurrent.CountDownLatch;

/**
 * This factory creates an executor backed by a thread.
 */
@SuppressWarnings("WeakerAccess")
class ThreadExecutorFactory implements ExecutorProvider {
  /**
   * Instantiate an executor by creating a thread.
   *
   * @param name
   * A human readable name for the executor's thread.
   */
  @Override
  public Executor getExecutor(String name) {
    final CountDownLatch gotExecutor = new CountDownLatch(1);
    final Thread loopThread = new Thread(new ExecutorThreadLoop(this, gotExecutor), name);
    loopThread.start();

    // Blocks until the new thread has created its executor, so the lookup below finds it.
    try { gotExecutor.await(); } catch (InterruptedException cancel) { Throwables.sneakyError(cancel); }
    // Fails if the thread registered no executor.
    return Preconditions.checkNotNull(Executor.of(loopThread));
  }
}
