/*
 * Runs the refusal path for a key already stored. The unit started for the test is told to refuse
 * keys, and the app is started. The unit's owner key is then stored. The test waits for the
 * access-denial text, checks that the connection status fell back to NONE, and presses OK. It then
 * expects the dialog to be gone and the touch-to-connect prompt in its place.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

/** J7: a stored key that the unit answers as unregistered (0) is refused with AccessDenialDialog. */
@RunWith(RobolectricTestRunner.class)
public class StoredKeyRefusedTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void storedKeyAnsweredUnregisteredIsRefused() throws Exception {
        FishFinderUnit unit = App.startUnit(3);
        unit.refuseKey = true;
        App.start(MainActivity.class, 1000);
        // The stored key is the unit's real owner key, so the refusal comes from refuseKey and not
        // from a mismatched key.
        PreferencesManager.getInstance().setMyPairingKey(unit.ownerKey);
        // Waits up to 15 seconds, longer than the other waits in these tests, for the refusal
        // dialog's text.
        OwnerConnection.await(STRING.ACCESS_DENIAL_DIALOG_MESSAGE.getString(), 15000);
        assertEquals(ConnectStatus.NONE, DataManager.getInstance().getConnection().getConnectStatus());
        OwnerConnection.tap(STRING.DIALOG_BUTTON_OK.getString());
        OwnerConnectTest.awaitGone(STRING.ACCESS_DENIAL_DIALOG_MESSAGE.getString());
        assertNotNull(App.find(STRING.TOUCH_CONNECT_MESSAGE.getString()));
    }
}
