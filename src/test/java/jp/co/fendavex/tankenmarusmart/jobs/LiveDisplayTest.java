package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderDepthPanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderEchoImagePanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderStatusPanelView;

/** J9: the live screen draws the unit's echoes, depth and status, and a tap toggles the menu. */
@RunWith(RobolectricTestRunner.class)
public class LiveDisplayTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void liveScreenShowsTheEchoDepthAndStatusAndATapTogglesTheMenu() throws Exception {
        Live.start(3);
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
    }
}
