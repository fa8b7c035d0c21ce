/*
 * Starts MainActivity with no unit running and checks the screens over time. After one second
 * neither the scan message nor ヘルプ is shown yet. Seven more seconds of the main loop bring up the
 * connect screen with its scan message and its three buttons.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import jp.co.fendavex.tankenmarusmart.MainActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheOpeningScreenThenTheConnectScreen() {
        App.start(MainActivity.class, 1000);
        assertNull(App.find("スキャン中..."));
        assertNull(App.find("ヘルプ"));

        MainLoop.run(7000);
        assertNotNull(App.find("スキャン中..."));
        assertNotNull(App.find("ヘルプ"));
        assertNotNull(App.find("デモ"));
        assertNotNull(App.find("記録再生"));
    }
}
