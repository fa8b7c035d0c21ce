/*
 * Connects as owner with the stored key and opens 設定 → 所有者キー表示. The key 1234 must appear in a text
 * field. After OK the key must be gone and the settings entry shown again.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appfront.ui.TextField;
import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.dialog.KeyDisplayDialog;

/** J30: as owner, Settings → 所有者キー表示 shows the stored key; its OK returns to the settings page. */
@RunWith(RobolectricTestRunner.class)
public class KeyDisplayTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void showsTheStoredKeyAndOkReturnsToTheSettingsPage() throws Exception {
        OwnerConnection.connectWithStoredKey();
        OwnerConnection.tap("設定");
        // Scrolls the entry into view first, so that the tap by text can find it.
        OwnerConnection.reveal("所有者キー表示");
        OwnerConnection.tap("所有者キー表示");

        OwnerConnection.await("1234", 3000);
        // The key must be held in a TextField, not only shown in a plain label.
        assertTrue(App.find("1234") instanceof TextField);

        OwnerConnection.tap("OK");
        OwnerConnectTest.awaitGone("1234");
        // Lets the dialog finish closing before the settings page is looked up.
        MainLoop.run(1000);
        assertNotNull(App.dump(), App.find("所有者キー表示"));
    }
}
