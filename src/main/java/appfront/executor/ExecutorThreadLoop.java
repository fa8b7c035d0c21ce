/*
 * Body of a dedicated executor thread. It builds the executor, releases the factory's latch, and
 * installs a WakeSignal that shares a monitor and a one-slot deadline with this loop. It then runs
 * ready tasks until none remains, then sleeps until the deadline or a notify.
 */
package appfront.executor;

import com.lanrotro.appfront.Platform2;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

class ExecutorThreadLoop implements Runnable {
  ExecutorThreadLoop(ThreadExecutorFactory owner, CountDownLatch gotExecutor) {
    this.factory = owner;
    this.started = gotExecutor;
  }

  @Override
  public void run() {
    final Executor executor = new Executor(false);
    // Counted down only after the executor exists, releasing the factory thread that waits on this
    // latch.
    started.countDown();
    final Object threadMonitor = new Object();
    final double[] timeout = {Double.POSITIVE_INFINITY};  // no wake-up deadline yet
    executor.setWaker(new WakeSignal(this, threadMonitor, timeout));

    // Run tasks until none is ready, then sleep until the signalled deadline.
    while (!executor.isTerminated())
      if (!executor.runNextTask()) {
        executor.scheduleWakeup();
        try {
          synchronized (threadMonitor) {
            // The delay is split into millis and nanos, e.g. 0.0125 s waits about 12 ms plus
            // 500000 ns. An infinite deadline gives wait(Long.MAX_VALUE, 0), and a delay of zero
            // or less skips the wait.
            double delay = timeout[0] - Platform2.nowSeconds();
            if (0 < delay)
              threadMonitor.wait((long) (delay * 1000), (int) (1_000_000 * (1_000 * delay % 1)));
          }
        } catch (InterruptedException cancel) {
          // An interrupt is only logged, and the loop goes on until the executor terminates.
          Logger.getLogger("Executor").log(Level.SEVERE, "Interrupted", cancel);
        }
      }
  }

  final ThreadExecutorFactory factory;
  private final CountDownLatch started;
}
