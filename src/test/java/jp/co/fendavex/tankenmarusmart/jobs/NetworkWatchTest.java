/*
 * Starts a type-1 unit and stops its echo; the no-communication message must appear within 25 s
 * and clear once the echo returns. Dropping Wi-Fi brings the same message. Joining another network
 * raises a ネットワーク変更 dialog, and OK on it leads to the scanning Connect screen, where 設定 is gone.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import unit.FishFinderUnit;

/** J33: the live screen reports a lost echo or Wi-Fi, and leaves for the Connect screen when the network changes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkWatchTest {

    /**
     * The message text is compared exactly against the message panel's first text.
     */
    private static final String NO_COMMUNICATION = "通信していません。";

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void noEchoOrNoWifiShowsNoCommunicationAndAnotherNetworkLeadsBackToConnect() throws Exception {
        FishFinderUnit unit = Live.start(1);
        assertNull(Live.message());
        unit.echo = false;
        assertTrue(Live.waitUntil(() -> NO_COMMUNICATION.equals(Live.message()), 25000));
        unit.echo = true;
        assertTrue(Live.waitUntil(() -> Live.message() == null, 3000));

        // Passing null leaves the device without a Wi-Fi network, which must give the same message
        // as a lost echo.
        App.connectWifi(null);
        assertTrue(Live.waitUntil(() -> NO_COMMUNICATION.equals(Live.message()), 3000));

        App.connectWifi("OTHER-NETWORK");
        Live.await("ネットワーク変更", 3000);
        Live.tapShown("OK", 1000);
        assertNotNull(Live.await("スキャン中...", 3000));
        // 設定 must vanish within 2 s, which shows the app has left the live screen.
        assertTrue(App.dump(), Live.waitUntil(() -> App.find("設定") == null, 2000));
    }
}
