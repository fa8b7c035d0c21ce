package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;

/** J14: 画像保存 in the menu saves the screen as a JPEG under DCIM/TankenmaruSMART. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void imageSaveWritesAJpegToDcim() throws Exception {
        Live.start(1);
        Live.tapEcho();
        assertTrue(App.tap("画像保存"));
        assertTrue(Live.waitUntil(() -> "画面保存しました。".equals(Live.message()), 5000));

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "TankenmaruSMART");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }
}
