/*
 * Turns the tide graph on and picks 八戸 on the settings pages of a live unit, then returns to the
 * live screen to check the overlay. The stored area setting, the overlay's port, its tide name,
 * today's date and at least one high and one low tide are checked. Two taps on the panel's centre
 * then shrink it and restore it.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderTideGraphPanelView;
import jp.co.fendavex.tankenmarusmart.view.util.TideUtil;

/**
 * J27: Settings → グラフ表示 on and 地域 prefecture → port puts the tide overlay on the live screen, for that port
 * and today; a tap toggles it between large and small.
 */
@RunWith(RobolectricTestRunner.class)
public class TideGraphTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void overlayShowsTheChosenPortsTideAndTapResizesIt() throws Exception {
        Live.start(1);
        // No overlay panel exists before グラフ表示 is switched on.
        assertEquals(null, Live.first(FishFinderTideGraphPanelView.class));
        OwnerConnection.tap("設定");
        OwnerConnection.reveal("グラフ表示");
        OwnerConnection.tap("グラフ表示");
        OwnerConnection.reveal("地域");
        OwnerConnection.tap("地域");
        OwnerConnection.tap("青森県");
        OwnerConnection.tap("八戸");
        OwnerConnection.await("選択中地域：八戸", 2000);
        // The first back leaves the area choice, after which 八戸 must still be found; the second
        // back returns to the live screen.
        App.back();
        MainLoop.run(800);
        assertNotNull(OwnerConnection.await("八戸", 2000));
        App.back();
        MainLoop.run(1500);

        FishFinderTideGraphPanelView panel = Live.first(FishFinderTideGraphPanelView.class);
        assertNotNull(App.dump(), panel);
        // 11 is the area setting the app is expected to store for 青森県 → 八戸.
        assertEquals(11, PreferencesManager.getInstance().getTideGraphAreaSetting());
        TideUtil.Result tide = shown(panel);
        assertEquals("八戸", tide.getPort());
        assertTrue(tide.getTidename(), Arrays.asList("大潮", "中潮", "小潮", "長潮", "若潮").contains(tide.getTidename()));
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        // Both dates are formatted in Tokyo time, so the day compares the same whatever zone the
        // test machine uses.
        assertEquals(day.format(new Date()), day.format(tide.getDate().getTime()));
        assertTrue(tide.getHighTideTime().length >= 1 && tide.getLowTideTime().length >= 1);

        float large = panel.getFrame().width();
        App.tap(App.centre(panel).x(), App.centre(panel).y());
        MainLoop.run(600);
        // One tap sets the width to two thirds of the large width, within half a pixel; for
        // example 300 becomes 200. A second tap brings it back.
        assertEquals(large * 2 / 3, panel.getFrame().width(), 0.5f);
        App.tap(App.centre(panel).x(), App.centre(panel).y());
        MainLoop.run(600);
        assertEquals(large, panel.getFrame().width(), 0.5f);
    }

    /** The tide the overlay draws (its text is drawn, not held by labels). */
    private static TideUtil.Result shown(FishFinderTideGraphPanelView panel) throws Exception {
        // Polls the private mTideResult field for up to three seconds, running the main loop 100
        // ms at a time, because the result can arrive after the panel is shown. Null comes back if
        // it never arrives.
        Field field = FishFinderTideGraphPanelView.class.getDeclaredField("mTideResult");
        field.setAccessible(true);
        long end = System.currentTimeMillis() + 3000;
        while (field.get(panel) == null && System.currentTimeMillis() < end) {
            MainLoop.run(100);
        }
        return (TideUtil.Result) field.get(panel);
    }
}
