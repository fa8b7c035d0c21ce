/*
 * Switches an owner connection to user status, then marks the unit as held by another owner. The
 * next 所有者／利用者切替 tap must show the other-owner message within five seconds and leave the owner key
 * row hidden.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import unit.FishFinderUnit;

/** J29's error path: switching back to owner while another phone holds the owner session. */
@RunWith(RobolectricTestRunner.class)
public class SwitchUserOtherOwnerTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void anotherOwnerIsReported() throws Exception {
        SwitchUserTest.switchToUser();
        FishFinderUnit unit = App.unit;
        unit.otherOwner = true;
        OwnerConnection.tap("所有者／利用者切替");
        OwnerConnection.await("他のユーザーが所有者接続済みのため魚探設定はできません。", 5000);
        assertNull(App.find("所有者キー表示"));
    }
}
