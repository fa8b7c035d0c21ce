package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.MainActivity;
import jp.co.fendavex.tankenmarusmart.net.RemoteConnection;
import jp.co.fendavex.tankenmarusmart.net.RemoteConnection.ConnectStatus;
import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager.STRING;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController.MODE;
import unit.FishFinderUnit;

/**
 * J4: a FishFinder's echo leads to TCP and the owner question; はい, the unit's key and OK
 * make this phone the owner, store the key and, after OK, show the live picture.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnerConnectTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    /** Answers the owner question with はい, types the key into KeyInputDialog and confirms it with OK. */
    static void answerKey(String key) {
        OwnerConnection.tap(STRING.DIALOG_BUTTON_YES.getString());
        OwnerConnection.await(STRING.PAIRINGKEY_INPUT_DIALOG_MESSAGE.getString(), 3000);
        MainLoop.run(600);
        OwnerConnection.typeInto(key);
        // The first tap lands on the field's editing window, which ends the editing; the second reaches OK.
        OwnerConnection.tap(STRING.DIALOG_BUTTON_OK.getString());
        OwnerConnection.tap(STRING.DIALOG_BUTTON_OK.getString());
    }

    /** Runs the main loop until no view shows the text (a dialog has closed), or fails after 3 s. */
    static void awaitGone(String text) {
        long end = System.currentTimeMillis() + 3000;
        while (App.find(text) != null && System.currentTimeMillis() < end) {
            MainLoop.run(100);
        }
        assertNull(App.dump(), App.find(text));
    }

    @Test
    public void ownerKeyConnectsAsOwnerStoresTheKeyAndShowsTheLivePicture() throws Exception {
        FishFinderUnit unit = App.startUnit(3);
        App.start(MainActivity.class, 7000);
        answerKey(unit.ownerKey);
        OwnerConnection.await(String.format(STRING.FF_CONNECTED_DIALOG_PAIRING_MESSAGE.getString(), unit.shipName),
                10000);
        RemoteConnection connection = DataManager.getInstance().getConnection();
        assertEquals(ConnectStatus.FF_PAIRING_CONNECT, connection.getConnectStatus());
        assertEquals(unit.ownerKey, PreferencesManager.getInstance().getMyPairingKey());
        assertTrue(unit.hasOwner());
        assertTrue(connection.isTcpConnected());

        OwnerConnection.tap(STRING.DIALOG_BUTTON_OK.getString());
        OwnerConnection.await(STRING.HEADER_BUTTON_SETTINGS.getString(), 5000);
        OwnerConnection.await(unit.shipName, 1000);
        int echoes = DataManager.getInstance().getAllEchoMessage(MODE.FISH_FINDER).size();
        MainLoop.run(1000);
        assertTrue(DataManager.getInstance().getAllEchoMessage(MODE.FISH_FINDER).size() > echoes);
    }
}
