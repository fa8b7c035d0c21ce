package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import unit.FishFinderUnit;

/** J29: Settings → 所有者／利用者切替 switches an owner to a user and back, or meets another owner. */
@RunWith(RobolectricTestRunner.class)
public class SwitchUserTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    /** Owner → user releases the pairing and hides the key row and 魚探設定; in user status a tap connects as owner. */
    static void switchToUser() throws Exception {
        OwnerConnection.connectWithStoredKey();
        OwnerConnection.tap("設定");
        OwnerConnection.reveal("所有者／利用者切替");
        OwnerConnection.tap("所有者／利用者切替");
        OwnerConnection.await("利用者", 5000);
        MainLoop.run(500);
        assertNull(App.find("所有者キー表示"));
        assertNull(App.find("魚探設定"));
    }

    @Test
    public void ownerBecomesUserThenOwnerAgain() throws Exception {
        switchToUser();
        OwnerConnection.tap("所有者／利用者切替");
        OwnerConnection.await("所有者接続しました。\n魚探設定が可能です。", 5000);
        OwnerConnection.tap("OK");
        assertNotNull(OwnerConnection.await("所有者", 3000));
        assertNotNull(App.find("所有者キー表示"));
        assertNotNull(App.find("魚探設定"));
    }
}
