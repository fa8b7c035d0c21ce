/*
 * Runs the counter-clear flow on the live screen of a product-type-1 unit. Opening the menu and
 * tapping the counter once makes the counter start at 1. A long press on the counter label then
 * opens the clear dialog, and OK on it clears the counter. The test then checks the stored counter
 * and the texts of the menu panel and the status panel for 0. The teardown stops the unit that
 * Live.start began, so each test gets a fresh one.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appfront.math.Point;
import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderMenuPanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderStatusPanelView;

/** J17: a long press on the counter asks to clear it; OK sets it to 0. */
@RunWith(RobolectricTestRunner.class)
public class CounterClearTest {

    @After
    public void tearDown() {
        // Stops the unit that Live.start began, so that the next test starts its own.
        App.stopUnit();
    }

    @Test
    public void longPressOnTheCounterClearsItAfterOk() throws Exception {
        Live.start(1);
        Live.tapEcho();
        // Counting one catch first means the later 0 can only come from the clear.
        assertTrue(App.tap(" 匹"));
        assertEquals(1, PreferencesManager.getInstance().getCounter());

        Point counter = App.centre(App.find(" 匹"));
        // The counter is found by its " 匹" label and held at its centre for 1500 ms, the press
        // that raises the clear dialog here.
        App.longPress(counter.x(), counter.y(), 1500);
        Live.await("匹数カウンタをクリアしますか？", 3000);
        assertTrue(App.tap("OK"));
        // Gives the dialog time to close and the new value time to reach both panels before they
        // are read.
        MainLoop.run(1000);
        assertNull(App.find("匹数カウンタをクリアしますか？"));
        assertEquals(0, PreferencesManager.getInstance().getCounter());
        assertTrue(Live.texts(Live.first(FishFinderMenuPanelView.class)).contains("0"));
        assertTrue(Live.texts(Live.first(FishFinderStatusPanelView.class)).contains("0"));
    }
}
