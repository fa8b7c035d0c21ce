package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderAccuFishFishMarkPanelView;

/**
 * J25: a base unit with AccuFish puts the echo's fish on the picture as icons labelled with their lengths (30 and
 * 70 cm from the unit); アキュフィッシュ off stores ACCUIFSH off and hides them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccuFishTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void fishMarksShowTheLengthsUntilAccuFishIsSwitchedOff() throws Exception {
        Live.start(2);
        assertTrue(App.dump(), Live.waitUntil(() -> marks().contains("30") && marks().contains("70"), 8000));

        SettingsPage.open();
        SettingsPage.openPage("アキュフィッシュ", "アキュフィッシュ設定");
        SettingsPage.tap(SettingsPage.switchBeside("アキュフィッシュ"));
        assertFalse(PreferencesManager.getInstance().getAccufishSetting());
        assertFalse(Live.waitUntil(() -> !marks().isEmpty(), 4000));
    }

    private static java.util.List<String> marks() {
        return Live.texts(Live.first(FishFinderAccuFishFishMarkPanelView.class));
    }
}
