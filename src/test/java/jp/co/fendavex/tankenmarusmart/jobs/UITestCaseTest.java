package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import appfront.executor.Executor;
import appfront.executor.Future;
import appfront.runtime.Clock;
import appfront.test.UITestCase;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.MainActivity;

/**
 * Runs a UITestCase for MainActivity as the instrumentation runner would: the test on a thread of its own beside the
 * main looper, the case named, the instrumentation injected, runBare(). The device's part: time passes, and the
 * activity the case finished is ended.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class UITestCaseTest {

    public static class Case extends UITestCase {
        public Case() {
            super(MainActivity.class);
        }

        /** A future of the UI executor that settles with the value after the delay, when the body has returned. */
        private static Future<Object> later(Object value, double delay) {
            return Executor.currentExecutor().schedule(() -> value, delay);
        }

        public void testHolds() {
            setAsyncAssertTimeoutAbsolute(Clock.time() + 10);
            Object token = new Object();
            assertEquals(2, later(2, 0.3));
            assertEquals(later("a", 0.1), later("a", 0.2));
            assertSame(token, later(token, 0.1));
            assertNotSame(new Object(), later(token, 0));
            assertNull(later(null, 0.1));
            assertNotNull(later(token, 0.1));
            assertNotSuccess(Executor.currentExecutor().schedule(() -> { throw new IOException(); }, 0.1));
        }

        public void testFails() {
            setAsyncAssertTimeoutDelay(10);
            assertSuccess(later(1, 0.1));
            assertEquals(3, later(2, 0.3));
        }
    }

    private static void run(String name) throws Throwable {
        // The one InstrumentationRegistry hands out (androidx.test's monitor is on the run class path only).
        Instrumentation instrumentation = ActivityThread.currentActivityThread().getInstrumentation();
        Instrumentation.ActivityMonitor launched = instrumentation.addMonitor(MainActivity.class.getName(), null, false);
        Thread clock = MainLoop.followWallClock();
        try {
            Case test = new Case();
            test.setName(name);
            test.injectInstrumentation(instrumentation);
            test.runBare();
        } finally {
            // The device's part, which Robolectric leaves undone: it ends the activity that the case's tearDown finished.
            Activity activity = launched.getLastActivity();
            instrumentation.runOnMainSync(() -> {
                instrumentation.callActivityOnPause(activity);
                instrumentation.callActivityOnStop(activity);
                instrumentation.callActivityOnDestroy(activity);
                activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
            });
            clock.interrupt();
            clock.join();
        }
    }

    @Test
    public void passesWhenEveryAsyncAssertionHolds() throws Throwable {
        run("testHolds");
    }

    @Test
    public void failsWithAFailedAsyncAssertion() {
        AssertionError failure = assertThrows(AssertionError.class, () -> run("testFails"));
        assertTrue(failure.getMessage(), failure.getMessage().contains("expected:<3> but was:<2>"));
    }
}
