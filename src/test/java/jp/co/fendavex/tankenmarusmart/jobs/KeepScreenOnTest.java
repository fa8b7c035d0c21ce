/*
 * Starts MainActivity and reads the window's FLAG_KEEP_SCREEN_ON bit. Robolectric's controller
 * then moves the activity through pause and stop, and back through restart, start and resume. The
 * bit must be set in the foreground, cleared in the background and set again on return.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.MainActivity;

/** J37: the screen is kept on while the app is in the foreground, and allowed to sleep in the background. */
@RunWith(RobolectricTestRunner.class)
public class KeepScreenOnTest {

    /**
     * Masks the flags, so the result is FLAG_KEEP_SCREEN_ON when that bit is set and 0 otherwise,
     * whatever other flags are on.
     */
    private static int keepScreenOn(Activity activity) {
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    @Test
    public void screenStaysOnInTheForegroundOnly() {
        Activity activity = App.start(MainActivity.class, 1000);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, keepScreenOn(activity));
        App.controller.pause().stop();
        // Gives the app time to react to the lifecycle change before the flag is read.
        MainLoop.run(500);
        assertEquals(0, keepScreenOn(activity));
        App.controller.restart().start().resume();
        MainLoop.run(500);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, keepScreenOn(activity));
    }
}
