/*
 * On a live type-1 connection, opens 画像送り from the settings page and picks 4倍速. It then checks the
 * stored setting, the row's label and the speed of the newest echo.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController;

/** J19: 画像送り → 4倍速 stores SCROLL_SPEED 3, the row shows it, and the next echoes scroll 4 points each. */
@RunWith(RobolectricTestRunner.class)
public class ScrollSpeedTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void fourTimesSpeedIsStoredAndScrollsTheEchoesByFourPoints() throws Exception {
        Live.start(1);
        SettingsPage.open();
        SettingsPage.openPage("画像送り", "画像送り設定");
        OwnerConnection.tap("4倍速");
        // The stored value 3 stands for 4倍速 and gives a speed of 4 per echo, which is checked
        // below.
        assertEquals(3, PreferencesManager.getInstance().getScrollSpeedSetting());

        SettingsPage.back();
        assertNotNull(App.find("4倍速"));
        // Half a second lets new echoes arrive at the new speed; the delta of 0 demands exactly 4.
        MainLoop.run(500);
        assertEquals(4f, DataManager.getInstance().getNewEchoMessage(FishFinderViewController.MODE.FISH_FINDER)
                .getSpeed(), 0f);
    }
}
