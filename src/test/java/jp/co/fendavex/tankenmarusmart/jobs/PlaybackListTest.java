/*
 * Writes two one-second recordings with different modification times and opens the playback list.
 * It checks that the newer recording is listed above the older one. It then deletes the older
 * recording through the long-press dialog and its confirmation.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;

/** J11: the playback list of recordings, and deleting one by a long press on its row. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackListTest {

    @Test
    public void listShowsRecordingsNewestFirstAndDeletesOne() throws Exception {
        Recordings.startApp();
        File older = Recordings.record("a.dat", 1, 1600000000000L);
        File newer = Recordings.record("b.dat", 1, 1700000000000L);
        Recordings.openList();
        // A smaller centre y is higher on the screen, so b.dat, modified later, must sit above
        // a.dat.
        assertTrue(App.centre(Recordings.await("b.dat", 3000)).y() < App.centre(Recordings.await("a.dat", 3000)).y());

        Recordings.longPress("a.dat");
        Recordings.tap("データ削除");
        Recordings.await("記録データ削除確認", 3000);
        Recordings.tap("OK");
        Recordings.awaitGone("a.dat", 3000);
        assertNull(App.find("a.dat"));
        // The file itself is removed, and the other recording stays untouched.
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertNotNull(App.find("b.dat"));
    }
}
