/*
 * Starts a product-type-1 unit and the app, and opens the menu with a tap on the echo. It then
 * taps the " 匹" counter button twice. The stored counter must be 2, and both the menu panel and
 * the status panel must show 2.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderMenuPanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderStatusPanelView;

/** J16: the menu's counter button counts a catch, shown in the menu and the status bar and stored. */
@RunWith(RobolectricTestRunner.class)
public class CounterTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void counterButtonCountsUp() throws Exception {
        Live.start(1);
        Live.tapEcho();
        // The menu must show 0 before counting, so the 2 checked later comes from exactly these
        // two taps.
        assertTrue(Live.texts(Live.first(FishFinderMenuPanelView.class)).contains("0"));
        assertTrue(App.tap(" 匹"));
        assertTrue(App.tap(" 匹"));
        assertEquals(2, PreferencesManager.getInstance().getCounter());
        assertTrue(Live.texts(Live.first(FishFinderMenuPanelView.class)).contains("2"));
        assertTrue(Live.texts(Live.first(FishFinderStatusPanelView.class)).contains("2"));
    }
}
