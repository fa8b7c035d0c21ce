/*
 * Starts recording from the live screen, sends the app to the background and back, and checks the
 * effects through the recording directory and DataManager's newest echo message. Reception is
 * judged by identity: if the newest message object stays the same across a second, nothing
 * arrived.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appfront.application.Application;
import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;
import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController.MODE;

/** J36: in the background the live screen stops receiving and closes the recording; back in front it receives again. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    /**
     * The most recent fish-finder echo held by DataManager; compared by reference to tell whether
     * a new one came in.
     */
    private static ScreenEchoMessageInfo newest() {
        return DataManager.getInstance().getNewEchoMessage(MODE.FISH_FINDER);
    }

    @Test
    public void backgroundStopsReceivingAndClosesTheRecordingForegroundRestarts() throws Exception {
        Live.start(1);
        Live.tapEcho();
        assertTrue(App.tap("記録開始"));
        Live.await("記録終了", 2000);
        // Lets echoes be recorded for a second before the app leaves the foreground.
        MainLoop.run(1000);

        App.home();
        MainLoop.run(1000);
        // Exactly one .dat file in the echo directory shows that the recording was closed while in
        // the background.
        File[] files = new File(new File(Application.getSharedApplication().getApplicationDataDirectory()), "echo")
                .listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().endsWith(".dat"));
        ScreenEchoMessageInfo last = newest();
        MainLoop.run(1000);
        assertSame(last, newest());

        App.resume();
        assertTrue(Live.waitUntil(() -> newest() != null && newest() != last, 3000));
        assertNotSame(last, newest());
        // After resuming, the REC mark is gone: reception restarts, but recording does not.
        assertNull(App.find("REC"));
    }
}
