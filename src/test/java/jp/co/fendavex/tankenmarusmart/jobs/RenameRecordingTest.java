/*
 * Starts renaming b.dat from the playback list and checks three refusals. Forbidden characters are
 * dropped as they are typed. An empty name leaves OK disabled. The name of an existing recording
 * brings a ファイル名重複 notice and renames nothing. A valid name then renames the file and its row.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appfront.ui.Control;
import appfront.ui.View;
import host.App;

/** J11: renaming a recording from the playback list (long press, ファイル名変更), with the name rules. */
@RunWith(RobolectricTestRunner.class)
public class RenameRecordingTest {

    @Test
    public void renameRefusesBadCharactersEmptyNamesAndDuplicates() throws Exception {
        Recordings.startApp();
        File a = Recordings.record("a.dat", 1, 1600000000000L);
        File b = Recordings.record("b.dat", 1, 1700000000000L);
        Recordings.openList();

        View field = Recordings.startRename("b.dat");
        App.type("");
        for (String bad : new String[] {"x/", "x\\", "x?", "x*", "x:", "x|", "x\"", "x<", "x>", "x y", "x\u3000y"}) {
            App.type(bad);
            // Each input is refused whole: the field stays empty, although a name of letters
            // alone, such as trip later, is accepted.
            assertEquals(bad, "", App.editText().getText().toString());
        }
        App.enter();
        assertFalse(((Control) Recordings.await("OK", 3000)).isEnabled());

        // Tapping the field again starts a new edit, for the duplicate name a.
        App.tap(App.centre(field).x(), App.centre(field).y());
        App.type("a");
        App.enter();
        Recordings.tap("OK");
        Recordings.await("ファイル名重複", 3000);
        Recordings.tap("OK");
        Recordings.awaitGone("ファイル名重複", 3000);
        // Both files remain after the duplicate is refused.
        assertTrue(a.exists());
        assertTrue(b.exists());

        Recordings.startRename("b.dat");
        App.type("trip");
        App.enter();
        Recordings.tap("OK");
        Recordings.await("trip.dat", 3000);
        assertFalse(b.exists());
        assertTrue(new File(Recordings.echoDir(), "trip.dat").exists());
        assertNull(App.find("b.dat"));
    }
}
