/*
 * Starts a simulated type-2 unit and the main activity, then follows the connection through the
 * owner connection's dialog to the fish-finder screen. Along the way it checks DataManager's
 * connection status and that the unit saw no connection attempt.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

/** J3: the first echo of a base unit (here type 2, with AccuFish) connects without TCP; OK opens the live screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseUnitConnectTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void baseUnitEchoShowsTheConnectedDialogAndOkOpensTheFishFinderScreen() throws Exception {
        FishFinderUnit unit = App.startUnit(2);
        App.start(MainActivity.class, 7000);
        OwnerConnection.await(String.format(STRING.BASE_UNIT_CONNECTED_DIALOG_MESSAGE.getString(), unit.shipName), 5000);
        assertEquals(ConnectStatus.BASE_UNIT_AF, DataManager.getInstance().getConnection().getConnectStatus());
        // The unit counts incoming connections; zero means the base-unit path never opened one.
        assertEquals(0, unit.connections);

        OwnerConnection.tap(STRING.DIALOG_BUTTON_OK.getString());
        OwnerConnection.await(unit.shipName, 5000);
        // The settings header button marks the live screen. The following second of main-loop time
        // gives the connect prompt a chance to reappear before it is checked absent.
        OwnerConnection.await(STRING.HEADER_BUTTON_SETTINGS.getString(), 1000);
        MainLoop.run(1000);
        assertNull(App.find(STRING.TOUCH_CONNECT_MESSAGE.getString()));
    }
}
