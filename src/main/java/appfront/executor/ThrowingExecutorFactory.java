package appfront.executor;

import com.lanrotro.appfront.ExecutorProvider;

/**
 * This factory does not support creating new executors.
 */
@SuppressWarnings("WeakerAccess")
class ThrowingExecutorFactory implements ExecutorProvider {
  @Override
  public Executor getExecutor(String name) {
    // Every request fails. The message carries the requested name.
    throw new UnsupportedOperationException(name);
  }
}
