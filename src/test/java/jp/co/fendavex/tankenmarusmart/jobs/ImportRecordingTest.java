/*
 * Records a.dat, then writes into Downloads x.dat and a different a.dat (two echoes each) plus
 * notes.txt. With the playback list open, 19 taps on the 記録再生 title must not import anything. The
 * twentieth tap must copy x.dat byte for byte, keep the existing a.dat unchanged and leave
 * notes.txt behind.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;
import appfront.math.Point;
import host.App;
import unit.FishFinderUnit;

/** J39: the hidden import, 20 taps on the playback list's title, copies Download/*.dat into the recordings. */
@RunWith(RobolectricTestRunner.class)
public class ImportRecordingTest {

    @Test
    public void twentiethTapOnTheTitleImportsNewDatFilesWithoutOverwriting() throws Exception {
        Recordings.startApp();
        File own = Recordings.record("a.dat", 1, 1600000000000L);
        byte[] ownBytes = Files.readAllBytes(own.toPath());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // This unit object is used here only for writeRecording, to produce recording files in
        // Downloads.
        FishFinderUnit unit = new FishFinderUnit("127.0.0.1", 0, 0);
        unit.writeRecording(new File(downloads, "x.dat"), 2);
        unit.writeRecording(new File(downloads, "a.dat"), 2);
        Files.write(new File(downloads, "notes.txt").toPath(), new byte[] {1});
        Recordings.openList();

        File imported = new File(Recordings.echoDir(), "x.dat");
        Point title = App.centre(Recordings.await("記録再生", 3000));
        // Taps 1 to 19; the check after the loop proves that nothing is imported before the
        // twentieth tap.
        for (int i = 0; i < 19; i++) {
            App.tap(title.x(), title.y());
        }
        assertFalse(imported.exists());
        App.tap(title.x(), title.y());
        Recordings.await("x.dat", 3000);
        assertArrayEquals(Files.readAllBytes(new File(downloads, "x.dat").toPath()), Files.readAllBytes(imported.toPath()));
        // Downloads' a.dat has 2 echoes against the own recording's 1, so unchanged own bytes show
        // that an existing name was not overwritten.
        assertArrayEquals(ownBytes, Files.readAllBytes(own.toPath()));
        assertFalse(new File(Recordings.echoDir(), "notes.txt").exists());
    }
}
