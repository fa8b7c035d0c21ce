/*
 * Pairs as owner with a type-3 unit by answering its owner key, then cancels at the connected
 * dialog. It checks that the unit drops its owner, the connection status returns to NONE and the
 * connect prompt stays on screen.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.MainActivity;
import jp.co.fendavex.tankenmarusmart.net.RemoteConnection.ConnectStatus;
import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager.STRING;
import unit.FishFinderUnit;

/** J6: キャンセル in the owner's ConnectedDialog sends FFPairingDisconnect and stays on the Connect screen. */
@RunWith(RobolectricTestRunner.class)
public class CancelConnectTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void cancelAfterOwnerConnectReleasesTheOwnerAndStaysOnTheConnectScreen() throws Exception {
        FishFinderUnit unit = App.startUnit(3);
        App.start(MainActivity.class, 7000);
        // Answering with the unit's own key leads to the pairing dialog awaited next.
        OwnerConnectTest.answerKey(unit.ownerKey);
        OwnerConnection.await(String.format(STRING.FF_CONNECTED_DIALOG_PAIRING_MESSAGE.getString(), unit.shipName),
                10000);

        OwnerConnection.tap(STRING.DIALOG_BUTTON_CANCEL.getString());
        // The release happens asynchronously, so the main loop runs in 100 ms slices for up to 3 s
        // and stops early once the unit reports no owner. The assertion below still fails if the
        // time runs out.
        long end = System.currentTimeMillis() + 3000;
        while (unit.hasOwner() && System.currentTimeMillis() < end) {
            MainLoop.run(100);
        }
        assertFalse(unit.hasOwner());
        assertEquals(ConnectStatus.NONE, DataManager.getInstance().getConnection().getConnectStatus());
        OwnerConnection.await(STRING.TOUCH_CONNECT_MESSAGE.getString(), 1000);
        // No settings header button means the live screen never opened.
        assertNull(App.find(STRING.HEADER_BUTTON_SETTINGS.getString()));
    }
}
