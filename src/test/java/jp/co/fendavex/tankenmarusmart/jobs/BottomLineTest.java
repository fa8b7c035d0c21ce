/*
 * Toggles the bottom-line setting on a type-2 unit through its settings row, checking the Switch's
 * checked state and the stored preference after each tap.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.component.Switch;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;

/** J23: the ボトムライン switch stores BOTTOM_LINE off; a tap on the row turns switch and setting on again. */
@RunWith(RobolectricTestRunner.class)
public class BottomLineTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void switchAndRowToggleTheBottomLine() throws Exception {
        Live.start(2);
        SettingsPage.open();
        Switch sw = SettingsPage.switchBeside("ボトムライン");
        // Both start on: the switch is enabled and the preference is true.
        assertTrue(sw.isEnabled());
        assertTrue(PreferencesManager.getInstance().getBottomLineSetting());

        SettingsPage.tap(sw);
        MainLoop.run(300);
        assertFalse(sw.isChecked());
        assertFalse(PreferencesManager.getInstance().getBottomLineSetting());

        // Taps 60 pixels left of the label's centre at the switch's height. That lands on the row
        // but away from the switch, so the row's own handler has to flip the setting.
        App.tap(App.centre(App.find("ボトムライン")).x() - 60, App.centre(sw).y());
        MainLoop.run(300);
        assertTrue(sw.isChecked());
        assertTrue(PreferencesManager.getInstance().getBottomLineSetting());
    }
}
