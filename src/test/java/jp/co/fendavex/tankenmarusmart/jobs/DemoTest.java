/*
 * Starts the app through Recordings, taps デモ and waits for the MARINEX and Demo texts. It then
 * checks that DataManager is in local playback, that the live screen's 設定 is absent and that no
 * end-of-playback message has appeared.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;

/** J13: デモ on the Connect screen plays the bundled demo recording on the FishFinder screen. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    @Test
    public void demoButtonPlaysTheBundledRecording() {
        Recordings.startApp();
        Recordings.tap("デモ");
        Recordings.await("MARINEX", 5000);
        Recordings.await("Demo", 5000);
        MainLoop.run(2000);
        assertTrue(DataManager.getInstance().isLocal());
        assertNull(App.find("設定"));
        assertNull(App.find("再生が終了しました。"));
        // Demo must still show after the extra two seconds, so playback is still running.
        Recordings.await("Demo", 1000);
    }
}
