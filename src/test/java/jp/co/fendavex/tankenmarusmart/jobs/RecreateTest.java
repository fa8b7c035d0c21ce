package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.lanrotro.appfront.Platform;

import host.App;
import jp.co.fendavex.tankenmarusmart.MainActivity;

/**
 * J1: when a new MainActivity replaces the running one (as on a configuration change), the old one's destroy
 * leaves the new one's platform in place, so snapshots, sounds and the camera keep working.
 */
@RunWith(RobolectricTestRunner.class)
public class RecreateTest {

    @Test
    public void destroyingTheReplacedActivityKeepsTheLivePlatform() {
        App.start(MainActivity.class, 3000);
        ActivityController<? extends Activity> first = App.controller;
        Robolectric.buildActivity(MainActivity.class).create();
        Platform live = Platform.getInstance();
        first.pause().stop().destroy();
        assertSame(live, Platform.getInstance());
    }
}
