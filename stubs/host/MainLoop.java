/*
 * Part of the stand-in host (Robolectric plays Android here): runs the app's main looper with its clock kept in
 * step with the wall clock, in small steps, as a device's looper would run. The app's executors time their work
 * by the wall clock, and Robolectric's looper by its own clock, which moves only when told. Under LooperMode
 * INSTRUMENTATION_TEST, where the main looper runs on a thread of its own, followWallClock keeps that clock in step.
 */
package host;

import java.time.Duration;

import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

public final class MainLoop {

    private MainLoop() {
    }

    /** Runs the main looper for the given wall-clock time. */
    public static void run(long millis) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long end = System.nanoTime() + millis * 1000000L;
        long clock = System.nanoTime();
        while (true) {
            long now = System.nanoTime();
            clock = advanceTo(clock, now);
            int ran = 0;
            while (ran < 100 && !looper.isIdle()) {
                looper.runOneTask();
                ran++;
            }
            if (now >= end) {
                return;
            }
            if (ran == 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Moves Robolectric's clock on by the whole milliseconds from the wall-clock time clock to now (both System.nanoTime
     * readings); returns the wall-clock time that Robolectric's clock now stands for.
     */
    private static long advanceTo(long clock, long now) {
        long step = (now - clock) / 1000000L;
        if (step > 0) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(step));
        }
        return clock + step * 1000000L;
    }

    /**
     * Keeps Robolectric's clock in step with the wall clock from a thread of its own, until that thread is
     * interrupted, so that a main looper running on its own thread (LooperMode INSTRUMENTATION_TEST) sees time pass.
     */
    public static Thread followWallClock() {
        Thread thread = new Thread(() -> {
            long clock = System.nanoTime();
            while (true) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
                clock = advanceTo(clock, System.nanoTime());
            }
        }, "wall clock");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
