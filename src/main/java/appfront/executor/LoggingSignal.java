/*
 * Executor loop signal that logs uncaught exceptions at SEVERE to the "Executor" logger. It does
 * nothing when asked for a delayed wake-up.
 */
package appfront.executor;

import com.lanrotro.appfront.ExecutorLoop;

import java.util.logging.Level;
import java.util.logging.Logger;

class LoggingSignal extends ExecutorLoop {
  LoggingSignal(Executor executor) { this.executor = executor; }

  @Override public void
  scheduleDelayed(double timeoutInSeconds) {
    // Delayed wake-ups are ignored here
  }

  @Override public void
  handleUncaught(Throwable uncaught) { Logger.getLogger("Executor").log(Level.SEVERE, "Uncaught exception", uncaught); }
  final Executor executor;
}
