/*
 * Task that hands an error to its scheduled task's executor for reporting, only while that task
 * still allows failure reporting.
 */
package appfront.executor;

class UncaughtErrorTask implements Runnable {
  UncaughtErrorTask(Executor.ScheduledTask convertedFromRealToCancel, Throwable error) {
    this.owner = convertedFromRealToCancel;
    this.error = error;
  }

  @Override
  public void run() {
    try {
      if (owner.canReportFailure())
        owner.executor.reportFailure(error);
    } catch (Throwable racedWithCancel2) {
      // Anything thrown while checking or reporting is rethrown wrapped in
      // Executor.WrappedException.
      throw new Executor.WrappedException(racedWithCancel2);
    }
  }

  private final Throwable error;
  final Executor.ScheduledTask owner;
}
