/*
 * Starts a type-3 unit that is told not to reply, starts the app and stores the unit's owner key.
 * It times the gap from the scan message to the error dialog, which must be at least 9 s. The
 * connection status must then be NONE, and OK on the dialog returns to the touch-to-connect
 * prompt. All texts come from the app's STRING resources.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import jp.co.fendavex.tankenmarusmart.MainActivity;
import jp.co.fendavex.tankenmarusmart.net.RemoteConnection.ConnectStatus;
import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager.STRING;
import unit.FishFinderUnit;

/** J8: a unit that does not answer FFPairingConnect within 10 s gives the communication error dialog. */
@RunWith(RobolectricTestRunner.class)
public class NoReplyTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void noReplyWithinTenSecondsShowsTheErrorDialog() throws Exception {
        FishFinderUnit unit = App.startUnit(3);
        unit.reply = false;
        App.start(MainActivity.class, 500);
        // The owner key is stored after the app starts but before the scan message is awaited.
        PreferencesManager.getInstance().setMyPairingKey(unit.ownerKey);
        OwnerConnection.await(STRING.CONNECT_SCAN_MESSAGE.getString(), 10000);
        long scan = System.currentTimeMillis();
        OwnerConnection.await(STRING.ERROR_DIALOG_MESSAGE.getString(), 13000);
        // Timing starts only once the test sees the scan message, which may come after the request
        // went out, so the bound leaves a second of slack under 10 s.
        assertTrue(System.currentTimeMillis() - scan >= 9000);
        // After the timeout the connection must be fully reset, not left mid-pairing.
        assertEquals(ConnectStatus.NONE, DataManager.getInstance().getConnection().getConnectStatus());

        OwnerConnection.tap(STRING.DIALOG_BUTTON_OK.getString());
        OwnerConnectTest.awaitGone(STRING.ERROR_DIALOG_MESSAGE.getString());
        assertNotNull(App.find(STRING.TOUCH_CONNECT_MESSAGE.getString()));
    }
}
