/*
 * Starts a live connection with a type-1 unit and records for 2 s through the echo menu. It checks
 * that exactly one dated .dat file appears in the echo folder under the app's data directory.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appfront.application.Application;
import host.App;
import host.MainLoop;

/** J10: 記録開始 / 記録終了 in the menu writes the live echoes to <appData>/echo/yyyyMMdd_HHmmss.dat. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void recordingWritesTheEchoesToADatFile() throws Exception {
        Live.start(1);
        File dir = new File(new File(Application.getSharedApplication().getApplicationDataDirectory()), "echo");
        Live.tapEcho();
        assertTrue(App.tap("記録開始"));
        assertNotNull(Live.await("記録終了", 2000));
        // REC marks a recording in progress, and it must be gone after the stop.
        assertNotNull(App.find("REC"));
        MainLoop.run(2000);
        assertTrue(App.tap("記録終了"));
        assertTrue(Live.waitUntil(() -> "記録しました。".equals(Live.message()), 3000));
        assertNull(App.find("REC"));

        File[] files = dir.listFiles();
        // Exactly one file is expected, so the echo folder must start empty.
        assertEquals(1, files.length);
        // The name must be eight digits, an underscore, six digits and .dat, and a failure reports
        // the actual name.
        assertTrue(files[0].getName(), files[0].getName().matches("\\d{8}_\\d{6}\\.dat"));
        // About 16 echoes of 522 bytes each, with their record headers.
        assertTrue(files[0].length() > 5 * 522);
    }
}
