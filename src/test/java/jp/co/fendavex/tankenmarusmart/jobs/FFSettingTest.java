/*
 * Connects as owner with the stored key, opens 設定 → 魚探設定 and waits for the unit's 20m range. It
 * checks that sensitivity shows as 4, that 手動 is shown and that the echo-publish switch is on.
 * Tapping that switch must send a change that the unit stores as its product type 4.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appfront.ui.Control;
import appfront.ui.View;
import host.App;
import host.MainLoop;
import unit.FishFinderUnit;

/** J28: as owner, the 魚探設定 page shows the unit's settings, and a change is sent to and stored by the unit. */
@RunWith(RobolectricTestRunner.class)
public class FFSettingTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void pageShowsTheUnitsSettingsAndSendsAChange() throws Exception {
        FishFinderUnit unit = OwnerConnection.connectWithStoredKey();
        OwnerConnection.tap("設定");
        OwnerConnection.tap("魚探設定");
        OwnerConnection.await("20m", 5000);
        // Levels 0-7 show as 1-8: sensitivity 3, interference 2, shots 4, voltage 5.
        View sensitivity = OwnerConnection.await("感度", 1000);
        assertEquals("4", App.text(sensitivity.getNextSiblingView()));
        assertNotNull(App.find("手動"));

        View publishTitle = OwnerConnection.reveal("エコー公開設定");
        // The switch is the view right after its title, so the title found by text leads to it.
        Control publish = (Control) publishTitle.getNextSiblingView();
        assertTrue(publish.isSelected());
        App.tap(App.centre(publish).x(), App.centre(publish).y());
        // Polls for up to 5 s in 100 ms main-loop steps, because the change reaches the unit only
        // while the loop runs. The assert that follows reports the last value if the change never
        // arrived.
        long end = System.currentTimeMillis() + 5000;
        while (unit.productType != 4 && System.currentTimeMillis() < end) {
            MainLoop.run(100);
        }
        assertEquals(4, unit.productType);
    }
}
