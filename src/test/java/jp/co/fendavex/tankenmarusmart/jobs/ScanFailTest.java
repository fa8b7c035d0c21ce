/*
 * Runs a type-3 unit with its echo turned off and times the scan, from the scan message to the
 * failure dialog. It then turns the echo back on. It checks that touching the full-screen connect
 * message starts a scan that reaches the owner question, both the first time and after each of
 * three cancels.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import jp.co.fendavex.tankenmarusmart.MainActivity;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager.STRING;
import unit.FishFinderUnit;

/**
 * J2: with no echo the scan fails after 10 s; the full-screen button scans again and finds the unit, and again each
 * time the owner question is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanFailTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void noEchoWithinTenSecondsFailsAndEachRetryScansAgain() throws Exception {
        FishFinderUnit unit = App.startUnit(3);
        unit.echo = false;
        App.start(MainActivity.class, 500);
        OwnerConnection.await(STRING.CONNECT_SCAN_MESSAGE.getString(), 10000);
        // Timing starts when the scan message appears; the 9 s bound leaves room for the 100 ms
        // polling steps around the 10 s timeout.
        long scan = System.currentTimeMillis();
        OwnerConnection.await(STRING.CONNECT_FAIL_DIALOG_MESSAGE.getString(), 13000);
        assertTrue(System.currentTimeMillis() - scan >= 9000);
        OwnerConnection.tap(STRING.DIALOG_BUTTON_OK.getString());
        OwnerConnectTest.awaitGone(STRING.CONNECT_FAIL_DIALOG_MESSAGE.getString());
        // After OK, no scan runs until the screen is touched.
        assertNull(App.find(STRING.CONNECT_SCAN_MESSAGE.getString()));

        unit.echo = true;
        OwnerConnection.tap(STRING.TOUCH_CONNECT_MESSAGE.getString());
        OwnerConnection.await(STRING.KEY_INPUT_DIALOG_MESSAGE1.getString(), 5000);
        // Three rounds show that the retry works repeatedly, not only once.
        for (int i = 0; i < 3; i++) {
            OwnerConnection.tap(STRING.DIALOG_BUTTON_CANCEL.getString());
            OwnerConnectTest.awaitGone(STRING.KEY_INPUT_DIALOG_MESSAGE1.getString());
            OwnerConnection.tap(STRING.TOUCH_CONNECT_MESSAGE.getString());
            OwnerConnection.await(STRING.KEY_INPUT_DIALOG_MESSAGE1.getString(), 5000);
        }
    }
}
