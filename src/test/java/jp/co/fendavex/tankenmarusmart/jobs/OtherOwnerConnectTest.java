/*
 * Runs a type-3 FishFinderUnit that already has another owner and stores the unit's owner key
 * after the app has started. It then waits up to 15 s for the other-user message and checks the
 * connection that results. The unit is stopped after each test, so the next test starts without
 * it.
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

/** J5: with a stored key and another phone as owner, the app connects as user without asking, saying so. */
@RunWith(RobolectricTestRunner.class)
public class OtherOwnerConnectTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void storedKeyWhileAnotherOwnerIsConnectedConnectsAsUser() throws Exception {
        FishFinderUnit unit = App.startUnit(3);
        // Set before the app starts, so the first connection already sees another owner.
        unit.otherOwner = true;
        App.start(MainActivity.class, 1000);
        PreferencesManager.getInstance().setMyPairingKey(unit.ownerKey);
        OwnerConnection.await(String.format(
                STRING.FF_CONNECTED_DIALOG_OTHER_USER_CONNECTED_MESSAGE.getString(), unit.shipName), 15000);
        // No はい button means the owner question was never asked.
        assertNull(App.find(STRING.DIALOG_BUTTON_YES.getString()));
        RemoteConnection connection = DataManager.getInstance().getConnection();
        assertEquals(ConnectStatus.FF_LINK_CONNECT, connection.getConnectStatus());
        // The user connection here runs without TCP, unlike the owner connection in
        // OwnerConnectTest.
        assertFalse(connection.isTcpConnected());
        // The stored key survives the user connection unchanged.
        assertEquals(unit.ownerKey, PreferencesManager.getInstance().getMyPairingKey());
    }
}
