package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager.STRING;
import unit.FishFinderUnit;

/**
 * J29: while the unit does not answer, the owner's 所有者／利用者切替 tap leaves the screen responsive and ends in
 * the error dialog after the reply timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchUserNoReplyTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void unansweredSwitchUserKeepsTheScreenResponsive() throws Exception {
        FishFinderUnit unit = OwnerConnection.connectWithStoredKey();
        OwnerConnection.tap("設定");
        OwnerConnection.reveal("所有者／利用者切替");
        MainLoop.run(600);
        tapSwitchUnanswered(unit);
    }

    /** With the unit silent, taps 所有者／利用者切替: the tap returns at once and the error dialog follows the reply timeout. */
    static void tapSwitchUnanswered(FishFinderUnit unit) {
        unit.reply = false;
        long start = System.currentTimeMillis();
        assertTrue(App.tap("所有者／利用者切替"));
        assertTrue("the tap blocked the UI thread", System.currentTimeMillis() - start < 3000);
        OwnerConnection.await(STRING.ERROR_DIALOG_MESSAGE.getString(), 15000);
    }
}
