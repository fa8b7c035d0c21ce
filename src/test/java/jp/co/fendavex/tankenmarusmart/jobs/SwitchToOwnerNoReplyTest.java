package jp.co.fendavex.tankenmarusmart.jobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;

/**
 * J29: while the unit does not answer, a user's 所有者／利用者切替 tap with a stored key leaves the screen responsive
 * and ends in the error dialog after the reply timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchToOwnerNoReplyTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void unansweredSwitchBackToOwnerKeepsTheScreenResponsive() throws Exception {
        SwitchUserTest.switchToUser();
        SwitchUserNoReplyTest.tapSwitchUnanswered(App.unit);
    }
}
