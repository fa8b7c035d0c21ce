/*
 * Records b.dat and writes a different b.dat into Downloads. On the recordings list it starts a
 * rename, types the magic word as the new name and cancels. Afterwards the Downloads copy must
 * hold the recording's exact bytes, and the recording itself must still exist.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;
import host.App;

/** J38: the hidden export, the magic word typed as a new name and then キャンセル, copies the recording to Downloads. */
@RunWith(RobolectricTestRunner.class)
public class ExportRecordingTest {

    @Test
    public void magicWordThenCancelCopiesTheRecordingOverTheOneInDownloads() throws Exception {
        Recordings.startApp();
        File recording = Recordings.record("b.dat", 1, 1700000000000L);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File copy = new File(downloads, "b.dat");
        // The file starts with three bytes of its own, so the comparison at the end passes only if
        // the export wrote the recording over it.
        Files.write(copy.toPath(), new byte[] {1, 2, 3});
        Recordings.openList();

        Recordings.startRename("b.dat");
        App.type("!!!examplevendor!!!");
        App.enter();
        Recordings.tap("キャンセル");
        // Waits for the rename dialog to close before the files are read.
        Recordings.awaitGone("キャンセル", 3000);
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(recording.exists());
    }
}
