/*
 * Plays a three-second recording from the playback list. It then polls the FishFinder message
 * panel until the panel reports the end of play, and fails after 8 s.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

/** J12: a recording tapped in the playback list plays on the FishFinder screen until its end. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Test
    public void tappedRecordingPlaysThenReportsItsEnd() throws Exception {
        Recordings.startApp();
        Recordings.record("trip.dat", 3, 1700000000000L);
        Recordings.openList();

        Recordings.tap("trip.dat");
        Recordings.await("Play", 5000);
        assertNotEquals(ResourceManager.STRING.FISHFINDER_PLAY_END_MESSAGE, Recordings.message());
        // The live screen's header shows 設定, and the playback screen does not.
        assertNull(App.find("設定"));
        long end = System.currentTimeMillis() + 8000;
        // Comparing references is enough because message() returns enum constants or null.
        while (Recordings.message() != ResourceManager.STRING.FISHFINDER_PLAY_END_MESSAGE
                && System.currentTimeMillis() < end) {
            MainLoop.run(100);
        }
        assertEquals(ResourceManager.STRING.FISHFINDER_PLAY_END_MESSAGE, Recordings.message());
        // The Play control stays on screen after the end.
        Recordings.await("Play", 1000);
    }
}
