/*
 * Instrumentation test base whose assertions accept futures: each assertion chains a check onto
 * the future and registers it through assertSuccess, which counts it as pending. runTest, on the
 * instrumentation thread, launches the activity, resets the shared state and runs the test body on
 * the UI thread. It then waits on lock until CompletionDone has brought pendingCount back to zero
 * or the deadline passes. Two-future assertions first join both values into one array with
 * pairValues, and pendingCount, failure and deadline are written under lock.
 */
package appfront.test;

import android.os.Looper;
import android.test.ActivityInstrumentationTestCase2;

import appfront.application.ApplicationMain;
import appfront.executor.Future;
import appfront.runtime.Clock;

import com.lanrotro.appfront.Throwables;

import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

public class UITestCase extends ActivityInstrumentationTestCase2<ApplicationMain> {

  public UITestCase(Class<? extends ApplicationMain> mainClass) {
    super((Class) mainClass);
  }

  public void assertEquals(Object expected, Future<Object> actual) {
    assertEquals(Future.valueOf(expected), actual);
  }

  public void assertEquals(String message, Object expected, Future<Object> actual) {
    assertEquals(message, Future.valueOf(expected), actual);
  }

  public void assertSame(Object expected, Future<Object> actual) {
    assertSame(Future.valueOf(expected), actual);
  }

  public void assertSame(String message, Object expected, Future<Object> actual) {
    assertSame(message, Future.valueOf(expected), actual);
  }

  public void assertNotSame(Object expected, Future<Object> actual) {
    assertNotSame(Future.valueOf(expected), actual);
  }

  public void assertNotSame(String message, Object expected, Future<Object> actual) {
    assertNotSame(message, Future.valueOf(expected), actual);
  }

  public void assertEquals(Future<Object> expected, Future<Object> actual) {
    assertEquals(null, expected, actual);
  }

  public void assertEquals(String message, Future<Object> expected, Future<Object> actual) {
    assertSuccess(pairValues(expected, actual).then(new AssertEqualsThen(this, message)));
  }

  public void assertSame(Future<Object> expected, Future<Object> actual) {
    assertSame(null, expected, actual);
  }

  public void assertSame(String message, Future<Object> expected, Future<Object> actual) {
    assertSuccess(pairValues(expected, actual).then(new AssertSameThen(this, message)));
  }

  public void assertNotSame(Future<Object> expected, Future<Object> actual) {
    assertNotSame(null, expected, actual);
  }

  public void assertNotSame(String message, Future<Object> expected, Future<Object> actual) {
    assertSuccess(pairValues(expected, actual).then(new AssertNotSameThen(this, message)));
  }

  public void assertNull(Future<?> object) {
    assertSuccess(object.then(new AssertNullThen(this)));
  }

  public void assertNull(String message, Future<?> object) {
    assertSuccess(object.then(new AssertNullMessageThen(this, message)));
  }

  public void assertNotNull(Future<?> object) {
    assertSuccess(object.then(new AssertNotNullThen(this)));
  }

  public void assertNotNull(String message, Future<?> object) {
    assertSuccess(object.then(new AssertNotNullMessageThen(this, message)));
  }

  /**
   * Increments pendingCount before attaching CompletionDone, because a future that is already
   * complete may run the callback at once and decrement it; the reverse order would let the count
   * drop below zero.
   */
  public void assertSuccess(@Nonnull Future<?> object) {
    synchronized (lock) {
      ++pendingCount;
    }
    object.done(new CompletionDone(this));
  }

  public void assertNotSuccess(Future<?> object) {
    assertSuccess(object.then(new ExpectFailureThen(this)));
  }

  /**
   * Resolves future1, then future2, filling one fresh array shared by both capture steps, so the
   * result is [value1, value2].
   */
  @Nonnull
  private static Future<Object[]> pairValues(Future<Object> future1, @Nonnull Future<Object> future2) {
    Object[] pairedValues = new Object[2];
    return future1.then(new CaptureFirstThen(pairedValues, future2)).then(new CaptureSecondThen(pairedValues));
  }

  public void setAsyncAssertTimeoutAbsolute(double timeoutAbsolute) {
    synchronized (lock) {
      this.deadline = timeoutAbsolute;
    }
  }

  public void setAsyncAssertTimeoutDelay(double timeoutDelay) {
    synchronized (lock) {
      this.deadline = Clock.time() + timeoutDelay;
    }
  }

  @Override
  protected void runTest() throws Throwable {
    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
      getActivity();  // Launch the UI
      synchronized (lock) {
        failure = null;
        pendingCount = 0;
        deadline = Double.POSITIVE_INFINITY;
      }
      runTestOnUiThread(new RunTestRunnable(this));
      // Converts the Clock deadline to wall-clock milliseconds. With Clock.time() = 10.0 and a
      // delay of 2.5 set through setAsyncAssertTimeoutDelay, the wait ends 2500 ms from now; an
      // infinite deadline gives positive infinity here.
      double deadlineTimeout = System.currentTimeMillis() + 1000.0 * (deadline - Clock.time());
      final long deadlineMillis;
      // Positive infinity, and any value beyond the long range, clamps to Long.MAX_VALUE, which
      // means waiting with no practical limit.
      if (Long.MAX_VALUE < deadlineTimeout) {
        deadlineMillis = Long.MAX_VALUE;
      }
      else if (deadlineTimeout < System.currentTimeMillis()) {
        deadlineMillis = System.currentTimeMillis();
      }
      else {
        deadlineMillis = (long) deadlineTimeout;
      }
      synchronized (lock) {
        while (0 < pendingCount) {
          if (deadlineMillis < System.currentTimeMillis()) {
            throw new TimeoutException();
          }
          // The wait is at least 1 ms, because wait(0) would block with no limit.
          lock.wait(Math.max(deadlineMillis - System.currentTimeMillis(), 1L));
        }
        // Checked only after every counted assertion has completed; the last failure stored by
        // CompletionDone is handed to Throwables.sneakyError.
        if (failure != null) {
          Throwables.sneakyError(failure);
        }
      }
    }
    else {
      super.runTest();
    }
  }

  /**
   * Every UI-thread runnable, including the test body, gets an AnimationContext commit after it,
   * and any Throwable from the base method leaves unchecked through Throwables.sneakyError.
   */
  @Override
  public void runTestOnUiThread(Runnable r) {
    try {
      super.runTestOnUiThread(new RunOnUiThreadRunnable(this, r));
    }
    catch (Throwable thrown) {
      throw Throwables.sneakyError(thrown);
    }
  }

  int pendingCount;
  Throwable failure;
  private double deadline = Double.POSITIVE_INFINITY;
  final Object lock = new Object();

}
