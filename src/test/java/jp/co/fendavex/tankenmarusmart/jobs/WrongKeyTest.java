/*
 * Enters the unit's owner key with an extra digit appended and waits up to ten seconds for the
 * access-denial text. It then checks that nothing was kept: no pairing key is stored, the
 * connection status is NONE and the unit has no owner. OK must then close the dialog.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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

/** J7: a key the unit does not know is refused with AccessDenialDialog and not stored. */
@RunWith(RobolectricTestRunner.class)
public class WrongKeyTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void wrongKeyIsRefusedAndNotStored() throws Exception {
        FishFinderUnit unit = App.startUnit(3);
        App.start(MainActivity.class, 7000);
        // Appending 9 makes the entry one digit longer than the real key, so it can never match
        // it; for example 1234 becomes 12349.
        OwnerConnectTest.answerKey(unit.ownerKey + "9");
        OwnerConnection.await(STRING.ACCESS_DENIAL_DIALOG_MESSAGE.getString(), 10000);
        assertNull(PreferencesManager.getInstance().getMyPairingKey());
        assertEquals(ConnectStatus.NONE, DataManager.getInstance().getConnection().getConnectStatus());
        assertFalse(unit.hasOwner());

        OwnerConnection.tap(STRING.DIALOG_BUTTON_OK.getString());
        OwnerConnectTest.awaitGone(STRING.ACCESS_DENIAL_DIALOG_MESSAGE.getString());
    }
}
