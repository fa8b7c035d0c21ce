package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appfront.ui.ImageView;
import appfront.ui.View;
import host.App;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderAccuFishFishMarkPanelView;

/**
 * J14: 画像保存 in the menu saves the screen as a JPEG under DCIM/TankenmaruSMART; with a fish mark on the depth
 * scale, the small AccuFish marks (30 cm) keep their icon.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void imageSaveWritesAJpegToDcim() throws Exception {
        Live.start(2);
        Live.tapEcho();
        assertTrue(App.dump(), Live.waitUntil(() -> smallFishIcon() != null && FishAlarmTest.marked(), 8000));
        ImageView icon = smallFishIcon();
        assertTrue(App.tap("画像保存"));
        assertTrue(Live.waitUntil(() -> "画面保存しました。".equals(Live.message()), 5000));
        assertFalse(icon.getImage().isDisposed());

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "TankenmaruSMART");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    /** The icon of a 30 cm AccuFish mark on the picture, or null. */
    private static ImageView smallFishIcon() {
        for (View mark = Live.first(FishFinderAccuFishFishMarkPanelView.class).getFirstSubview(); mark != null;
                mark = mark.getNextSiblingView()) {
            if (!mark.isHidden() && Live.texts(mark).contains("30")) {
                return (ImageView) mark.getFirstSubview();
            }
        }
        return null;
    }
}
