/*
 * Answers いいえ to the owner question on the test unit and checks the user link that follows. The
 * connected message must name the unit's ship, the status must be FF_LINK_CONNECT with no TCP
 * connection, the unit must have no owner, and no pairing key may be stored. After OK the live
 * screen's settings button must appear.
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
import jp.co.fendavex.tankenmarusmart.net.RemoteConnection;
import jp.co.fendavex.tankenmarusmart.net.RemoteConnection.ConnectStatus;
import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager.STRING;
import unit.FishFinderUnit;

/** J5: いいえ to the owner question connects as user: no key, TCP closed, the live screen after OK. */
@RunWith(RobolectricTestRunner.class)
public class UserConnectTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void noToTheOwnerQuestionConnectsAsUser() throws Exception {
        FishFinderUnit unit = App.startUnit(3);
        // Seven seconds of start-up carry the app past the opening screen to the connect flow and
        // its owner question.
        App.start(MainActivity.class, 7000);
        OwnerConnection.tap(STRING.DIALOG_BUTTON_NO.getString());
        // The awaited text is the link message's format string with the unit's ship name filled
        // in, so it matches only if the app used that name.
        OwnerConnection.await(String.format(STRING.FF_CONNECTED_DIALOG_LINK_MESSAGE.getString(), unit.shipName), 5000);
        RemoteConnection connection = DataManager.getInstance().getConnection();
        assertEquals(ConnectStatus.FF_LINK_CONNECT, connection.getConnectStatus());
        assertFalse(connection.isTcpConnected());
        assertFalse(unit.hasOwner());
        assertNull(PreferencesManager.getInstance().getMyPairingKey());

        OwnerConnection.tap(STRING.DIALOG_BUTTON_OK.getString());
        OwnerConnection.await(STRING.HEADER_BUTTON_SETTINGS.getString(), 5000);
    }
}
