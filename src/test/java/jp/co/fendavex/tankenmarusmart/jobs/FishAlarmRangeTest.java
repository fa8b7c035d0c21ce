package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appfront.math.Point;
import appfront.ui.View;
import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.component.SliderBar;
import unit.FishFinderUnit;

/**
 * J26 on a FishFinder: with the range set through 魚探設定 shallower than the water (the bottom below the picture),
 * a school in quiet water still puts a fish mark on the depth scale.
 */
@RunWith(RobolectricTestRunner.class)
public class FishAlarmRangeTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void schoolIsMarkedWithTheBottomBelowTheRange() throws Exception {
        FishFinderUnit unit = OwnerConnection.connectWithStoredKey();
        OwnerConnection.tap("設定");
        OwnerConnection.tap("魚探設定");
        OwnerConnection.await("20m", 5000);
        // The unit's water is 10-14 m deep; drag the range from 20 m to 10 m.
        SliderBar range = slider(OwnerConnection.reveal("レンジ").getSuperview());
        MainLoop.run(600);
        Point p = App.centre(range);
        App.drag(p.x(), p.y(), p.x() - range.getBounds().width() * 10 / 250, p.y());
        OwnerConnection.await("10m", 5000);
        SettingsPage.back();
        SettingsPage.back();

        unit.noise = false;
        assertTrue(App.dump(), Live.waitUntil(FishAlarmTest::marked, 8000));
    }

    private static SliderBar slider(View row) {
        for (View child = row.getFirstSubview(); child != null; child = child.getNextSiblingView()) {
            if (child instanceof SliderBar) {
                return (SliderBar) child;
            }
        }
        throw new AssertionError("no slider in\n" + App.dump());
    }
}
