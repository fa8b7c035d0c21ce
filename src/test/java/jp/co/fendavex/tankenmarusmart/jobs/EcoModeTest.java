package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;

/**
 * J22: 省エネモード on with 1分 stores ECO and ECO_TIME; after a minute without input the window is dimmed, and a
 * touch restores the brightness.
 */
@RunWith(RobolectricTestRunner.class)
public class EcoModeTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void ecoModeDimsTheScreenAfterTheIdleTimeAndATouchRestoresIt() throws Exception {
        Live.start(1);
        SettingsPage.open();
        SettingsPage.openPage("省エネモード", "省エネモード設定");
        SettingsPage.tap(SettingsPage.switchBeside("省エネモード"));
        assertTrue(PreferencesManager.getInstance().getEcoSetting());
        assertEquals(0, PreferencesManager.getInstance().getEcoTimeSetting());
        SettingsPage.back();
        assertNotNull(App.find("1分"));
        SettingsPage.back();
        // The unit goes quiet, so that no fish alarm (which restores the brightness too) restarts the idle time.
        App.unit.echo = false;

        assertTrue(Live.waitUntil(() -> windowBrightness() < 0.05f, 75000));
        Live.tapEcho();
        assertEquals(1f, windowBrightness(), 0f);
    }

    private static float windowBrightness() {
        return App.controller.get().getWindow().getAttributes().screenBrightness;
    }
}
