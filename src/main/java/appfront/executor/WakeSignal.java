/*
 * Wake signal for an ExecutorThreadLoop that shares the loop's monitor and one-slot deadline
 * array. A delayed wake-up request thus sets the deadline the loop waits toward and wakes it.
 */
package appfront.executor;

import com.lanrotro.appfront.ExecutorLoop;

import java.util.logging.Level;
import java.util.logging.Logger;

class WakeSignal extends ExecutorLoop {
  WakeSignal(ExecutorThreadLoop owner, Object threadMonitor, double[] futureTime) {
    this.loop = owner;
    this.monitor = threadMonitor;
    this.deadline = futureTime;
  }

  @Override
  public void scheduleDelayed(double timeoutInSeconds) {
    synchronized (monitor) {
      // Record the new wake-up time and wake the waiting loop.
      deadline[0] = timeoutInSeconds;
      // This ends a wait in progress. If the loop is not waiting, it reads the new deadline under
      // the same monitor on its next pass.
      monitor.notifyAll();
    }
  }

  @Override
  public void handleUncaught(Throwable uncaught) { Logger.getLogger("Executor").log(Level.SEVERE, "Uncaught exception", uncaught); }

  final ExecutorThreadLoop loop;
  private final Object monitor;
  private final double[] deadline;
}
