/*
 * Connects a type-3 unit live and waits until the status panel shows the bottom type that the
 * newest echo names. It then turns 底質表示 off on the settings page. It checks that the setting is
 * stored off and that the panel shows no bottom type.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderStatusPanelView;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController;

/**
 * J24: on a FishFinder connection the status bar shows the echo's bottom type (泥/砂/岩); the 底質表示 switch
 * stores BOTTOM_TYPE off and hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class SedimentTest {

    /**
     * Indexed by the echo's bottom type: 0 is 泥, 1 is 砂, 2 is 岩.
     */
    private static final List<String> SEDIMENTS = Arrays.asList("泥", "砂", "岩");

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void bottomTypeIsShownUntilSwitchedOff() throws Exception {
        Live.start(3);
        // The newest echo is read again on each poll, so the check follows the echo if it changes
        // while waiting.
        assertTrue(App.dump(), Live.waitUntil(() -> SEDIMENTS.get(DataManager.getInstance()
                .getNewEchoMessage(FishFinderViewController.MODE.FISH_FINDER).getEcho().getBottomType())
                .equals(shown()), 3000));

        SettingsPage.open();
        SettingsPage.tap(SettingsPage.switchBeside("底質表示"));
        MainLoop.run(500);
        assertFalse(PreferencesManager.getInstance().getBottomTypeSetting());
        assertNull(shown());
    }

    /**
     * Returns the first status-panel text that is one of the three types, or null when none is
     * shown.
     */
    private static String shown() {
        for (String text : Live.texts(Live.first(FishFinderStatusPanelView.class))) {
            if (SEDIMENTS.contains(text)) {
                return text;
            }
        }
        return null;
    }
}
