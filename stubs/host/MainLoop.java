/*
 * Part of the stand-in host (Robolectric plays Android here): runs the app's main looper with its clock kept in
 * step with the wall clock, in small steps, as a device's looper would run. The app's executors time their work
 * by the wall clock, and Robolectric's looper by its own clock, which moves only when told.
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
            long step = (now - clock) / 1000000L;
            if (step > 0) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(step));
                clock += step * 1000000L;
            }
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
}
