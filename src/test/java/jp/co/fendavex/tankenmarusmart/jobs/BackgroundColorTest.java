/*
 * Drives the settings UI on a running unit to turn the echo background black. It checks the stored
 * preference right after the tap, but checks the panel's colour only after the main loop has run,
 * since the recolouring is deferred.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderEchoImagePanelView;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController;

/** J20: 背景色 → 黒色 stores BG_COLOR 2, the row shows it, and the echo picture turns black 0.2 s later. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundColorTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void blackIsStoredAndRecoloursTheEchoPicture() throws Exception {
        Live.start(1);
        FishFinderEchoImagePanelView echo = Live.first(FishFinderEchoImagePanelView.class);
        // The panel starts white, so the later black reading shows a real change.
        assertEquals(FishFinderViewController.BACKGROUND_COLOR.WHITE.getColor(), echo.getBackgroundColor());
        SettingsPage.open();
        SettingsPage.openPage("背景色", "背景色設定");
        OwnerConnection.tap("黒色");
        assertEquals(2, PreferencesManager.getInstance().getBGColorSetting());

        // 400 ms covers the 0.2 s delay before the picture is recoloured.
        MainLoop.run(400);
        assertEquals(FishFinderViewController.BACKGROUND_COLOR.BLACK.getColor(), echo.getBackgroundColor());
        // Back on the main settings page, the background row's value now reads 黒色.
        SettingsPage.back();
        assertNotNull(App.find("黒色"));
    }
}
