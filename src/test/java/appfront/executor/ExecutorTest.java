/*
 * Drives an Executor entirely from the test thread: setUp installs an ExecutorLoop whose
 * scheduleDelayed does nothing and whose handleUncaught records failures, and drain calls
 * runNextTask until it reports no more work. Delays therefore elapse through Thread.sleep followed
 * by another drain.
 */
package appfront.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrotro.appfront.ExecutorLoop;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Immediate, delayed and cancelled tasks on an executor driven by the test thread, and the
 * reporting of failures nobody observes.
 */
public class ExecutorTest {
  private Executor executor;
  private final List<String> log = new ArrayList<>();
  private final List<Throwable> uncaught = new ArrayList<>();

  private Runnable logging(final String name) {
    return new Runnable() {
      @Override public void run() { log.add(name); }
    };
  }

  @Before
  public void setUp() {
    executor = new Executor(false);
    executor.setWaker(new ExecutorLoop() {
      @Override public void scheduleDelayed(double dispatchTime) {}
      @Override public void handleUncaught(Throwable t) { uncaught.add(t); }
    });
  }

  @After
  public void tearDown() {
    executor.shutdownNow();
  }

  private void drain() {
    while (executor.runNextTask()) {
    }
  }

  @Test
  public void higherPriorityRunsFirstAndSendRunsInline() {
    executor.execute(logging("background"), Priority.BACKGROUND);
    executor.execute(logging("normal"), Priority.NORMAL);
    executor.execute(logging("send"), Priority.SEND);
    // The SEND task runs inside execute itself, while the other two wait in the queue and the
    // drain runs NORMAL before BACKGROUND despite their submission order.
    assertEquals(List.of("send"), log);
    drain();
    assertEquals(List.of("send", "normal", "background"), log);
  }

  @Test
  public void delayedTaskWaitsForItsTimeThenCompletesItsFuture() throws InterruptedException {
    ScheduledFuture<String> future = executor.schedule(logging("late"), "done", 0.05);
    executor.execute(logging("now"));
    drain();
    // The first drain runs only the undelayed task; the 80 ms sleep outlasts the 0.05 delay, so
    // the next drain runs it and completes the future with the given "done" value.
    assertEquals(List.of("now"), log);
    assertFalse(future.isDone());
    Thread.sleep(80);
    drain();
    assertEquals(List.of("now", "late"), log);
    assertEquals("done", future.peek());
  }

  @Test
  public void cancelledTaskNeverRuns() {
    ScheduledFuture<String> future = executor.schedule(logging("cancelled"), "x", 0.0);
    assertTrue(future.cancel(false));
    drain();
    assertTrue(log.isEmpty());
    assertTrue(future.isCancelled());
    // A cancelled future reports cancelled, and peek gives null because no value was set.
    assertNull(future.peek());
  }

  @Test
  public void cancelExecutionRemovesAQueuedCommand() {
    Runnable task = logging("task");
    executor.execute(task, 10.0);
    assertTrue(executor.cancelExecution(task, false));
    // The second call returns false because the first already removed the command.
    assertFalse(executor.cancelExecution(task, false));
  }

  @Test
  public void unobservedFailureGoesToTheWakerAndObservedOneDoesNot() {
    final RuntimeException error = new RuntimeException();
    Runnable failing = new Runnable() {
      @Override public void run() { throw error; }
    };
    executor.execute(failing);
    drain();
    assertEquals(1, uncaught.size());
    assertSame(error, uncaught.get(0));

    FutureTest.Recorder recorder = new FutureTest.Recorder();
    executor.schedule(failing, null, 0.0).done(recorder);
    drain();
    // Once a done handler observes the scheduled task, its failure goes to that handler instead,
    // so the uncaught count stays at one.
    assertEquals(1, uncaught.size());
    assertEquals(List.of(error), recorder.calls);
  }

  @Test
  public void fixedRateTaskRepeatsUntilCancelled() throws InterruptedException {
    ScheduledFuture<?> periodic = executor.scheduleAtFixedRate(logging("tick"), 0.0, 0.01, true, Priority.NORMAL);
    drain();
    Thread.sleep(20);
    drain();
    // With a period of 0.01 the test expects one run from the first drain and exactly one more
    // after the 20 ms sleep; after cancel no further run happens.
    assertEquals(List.of("tick", "tick"), log);
    assertFalse(periodic.isDone());
    periodic.cancel(false);
    Thread.sleep(20);
    drain();
    assertEquals(2, log.size());
  }
}
