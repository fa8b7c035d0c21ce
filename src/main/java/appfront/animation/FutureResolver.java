package appfront.animation;

import appfront.executor.FutureValue;

/**
 * Completes a future with a null result.
 */
class FutureResolver implements Runnable {
  private final FutureValue future;

  FutureResolver(FutureValue future) {
    this.future = future;
  }

  @Override
  public void run() {
    // The future always completes with null; no result value is carried.
    future.setResult(null);
  }
}
