package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderDepthPanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderDepthScalePanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderEchoImagePanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderStatusPanelView;
import unit.FishFinderUnit;

/**
 * J9: the live screen draws the unit's echoes, depth and status, and a tap toggles the menu; when the unit sends more
 * dots an echo (a deeper range), the picture is rebuilt and redrawn and the depth scale follows the new range.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDisplayTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void liveScreenShowsTheEchoDepthAndStatusAndATapTogglesTheMenu() throws Exception {
        FishFinderUnit unit = Live.start(3);
        assertNotNull(App.find("UNIT"));
        assertTrue(Live.first(FishFinderEchoImagePanelView.class).existImage());
        List<String> depth = Live.texts(Live.first(FishFinderDepthPanelView.class));
        assertTrue(depth.toString(), depth.get(0).matches("\\d+\\.\\d"));
        // 68 °F from the unit, as the status bar shows it, and the sediment.
        List<String> status = Live.texts(Live.first(FishFinderStatusPanelView.class));
        assertTrue(status.toString(), status.contains("20.0") && status.contains("℃"));
        assertTrue(status.toString(), status.contains("泥") || status.contains("砂") || status.contains("岩"));

        assertNull(App.find("記録開始"));
        Live.tapEcho();
        assertNotNull(App.find("記録開始"));
        assertNotNull(App.find("画像保存"));
        Live.tapEcho();
        assertNull(App.find("記録開始"));
        assertNull(Live.message());

        assertEquals(20, shownRange(), 0);
        unit.setDots(600);
        Live.waitUntil(() -> shownRange() == 30, 5000);
        assertEquals(30, shownRange(), 0);
    }

    /** The range in metres that the depth scale draws its ticks for. */
    private static double shownRange() {
        try {
            Field f = FishFinderDepthScalePanelView.class.getDeclaredField("mEchoInfo");
            f.setAccessible(true);
            return ((ScreenEchoMessageInfo) f.get(Live.first(FishFinderDepthScalePanelView.class))).getScale();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
