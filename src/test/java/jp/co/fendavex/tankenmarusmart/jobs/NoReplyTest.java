package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        App.start(MainActivity.class, 1000);
        PreferencesManager.getInstance().setMyPairingKey(unit.ownerKey);
        OwnerConnection.await(STRING.CONNECT_SCAN_MESSAGE.getString(), 8000);
        long scan = System.currentTimeMillis();
        OwnerConnection.await(STRING.ERROR_DIALOG_MESSAGE.getString(), 13000);
        System.out.println("ELAPSED " + (System.currentTimeMillis() - scan) + " clock " + android.os.SystemClock.uptimeMillis());
        assertEquals(ConnectStatus.NONE, DataManager.getInstance().getConnection().getConnectStatus());

        OwnerConnection.tap(STRING.DIALOG_BUTTON_OK.getString());
        OwnerConnection.await(STRING.TOUCH_CONNECT_MESSAGE.getString(), 1000);
        System.out.println(App.dump());
        host.MainLoop.run(12000);
        System.out.println(App.dump());
        assertNull(App.find(STRING.ERROR_DIALOG_MESSAGE.getString()));
    }
}
