/*
 * Drops Wi-Fi and sets SDK_INT to 19 until the no-Wi-Fi dialog shows. It then checks that no scan
 * runs. A second later it checks that the type-1 unit's connected message has not appeared.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertNull;

import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.MainActivity;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager.STRING;
import unit.FishFinderUnit;

/** J2, no Wi-Fi: below API 21 the Connect screen shows NoWifiConnectionDialog and does not scan. */
@RunWith(RobolectricTestRunner.class)
public class ScanNoWifiTest {

    /**
     * Holds the real SDK level, so both the test and tearDown can put it back.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        App.stopUnit();
    }

    @Test
    public void withoutWifiTheNoWifiDialogShowsAndEchoesAreIgnored() throws Exception {
        FishFinderUnit unit = App.startUnit(1);
        App.start(MainActivity.class, 1000);
        App.connectWifi(null);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        OwnerConnection.await(STRING.NO_WIFICONNECTION_DIALOG_MESSAGE.getString(), 8000);
        // Restored right after the dialog, so the rest of the run sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertNull(App.find(STRING.CONNECT_SCAN_MESSAGE.getString()));

        MainLoop.run(1000);
        // The unit keeps running while the dialog is up, so this shows that its echoes are
        // ignored.
        assertNull(App.find(String.format(STRING.BASE_UNIT_CONNECTED_DIALOG_MESSAGE.getString(), unit.shipName)));
        OwnerConnection.tap(STRING.DIALOG_BUTTON_OK.getString());
        OwnerConnectTest.awaitGone(STRING.NO_WIFICONNECTION_DIALOG_MESSAGE.getString());
    }
}
