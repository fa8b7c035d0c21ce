package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appfront.ui.View;
import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.part.CommonHeaderPanelView;

/**
 * J18: the live screen's 設定 opens the settings page with the rows of the connection (a base unit with AccuFish
 * here: アキュフィッシュ, no 底質表示, no owner rows); a change is stored at once; 戻る returns to the live screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void settingsPageShowsTheRowsOfTheConnectionAndStoresAChangeAtOnce() throws Exception {
        Live.start(2);
        SettingsPage.open();
        for (String row : new String[] {"画像送り", "ボトムライン", "背景色", "画面輝度", "省エネモード", "アキュフィッシュ",
                "グラフ表示", "地域", "魚群アラーム/バイブ", "匹数カウンタクリア", "記録再生", "デモ", "ヘルプ"}) {
            assertNotNull(row + " in\n" + App.dump(), App.find(row));
        }
        assertNull(App.find("底質表示"));
        assertNull(App.find("所有者キー表示"));
        assertNull(App.find("所有者／利用者切替"));
        assertNull(App.find("魚探設定"));

        assertFalse(PreferencesManager.getInstance().getTideGraphSetting());
        SettingsPage.scrollTo("グラフ表示");
        OwnerConnection.tap("グラフ表示");
        assertTrue(PreferencesManager.getInstance().getTideGraphSetting());
        assertTrue(SettingsPage.switchBeside("グラフ表示").isChecked());

        // An overlong title scrolls to and fro; a title that fits after it stands still again.
        View title = App.find("基本設定");
        CommonHeaderPanelView header = (CommonHeaderPanelView) title.getSuperview().getSuperview();
        header.setTitle("魚群アラーム/バイブ設定、魚群アラーム/バイブ設定");
        assertNotNull(title.getLayer().getAnimationFor("transform"));
        header.setTitle("基本設定");
        assertNull(title.getLayer().getAnimationFor("transform"));

        SettingsPage.back();
        assertNull(App.find("基本設定"));
        assertNotNull(App.find("設定"));

        // A gamepad's B button goes back like 戻る.
        SettingsPage.open();
        App.key(KeyEvent.KEYCODE_BUTTON_B);
        MainLoop.run(600);
        assertNull(App.find("基本設定"));
        assertNotNull(App.find("設定"));
    }
}
