package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appfront.ui.Control;
import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;
import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController.MODE;

/**
 * J35: with a base unit, ShiftUtil works out the shift from the last 50 echoes, and echoes with the surface marks
 * at their head keep the bottom line on (its settings row is enabled).
 */
@RunWith(RobolectricTestRunner.class)
public class AutoShiftTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void baseUnitEchoesSetTheShiftAndTheBottomLineRow() throws Exception {
        Live.start(1);
        assertTrue(Live.waitUntil(() -> DataManager.getInstance().getEchoMessage(MODE.FISH_FINDER, 50).size() >= 50,
                10000));
        MainLoop.run(300);
        ScreenEchoMessageInfo info = DataManager.getInstance().getNewEchoMessage(MODE.FISH_FINDER);
        // The unit draws the bottom where its depth says, so the strongest edge needs no shift.
        assertEquals(0.0, info.getShift(), 0.0);
        assertTrue(info.getDrawBottm());

        App.tap("設定");
        Control row = (Control) Live.await("ボトムライン", 3000);
        assertTrue(row.isEnabled());
    }
}
