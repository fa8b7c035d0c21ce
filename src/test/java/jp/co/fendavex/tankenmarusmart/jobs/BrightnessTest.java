/*
 * Drags the settings page's first SliderBar and checks that the stored percentage, the shown label
 * and the activity window's screenBrightness all agree.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appfront.math.Point;
import host.App;
import jp.co.fendavex.tankenmarusmart.view.component.SliderBar;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;

/**
 * J21: dragging the 画面輝度 slider stores BRIGHTNESS in percent, shows it, and sets the Android window's
 * brightness to it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrightnessTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void sliderStoresAndAppliesTheBrightness() throws Exception {
        Live.start(1);
        // The window starts at full brightness, 1.0.
        assertEquals(1f, windowBrightness(), 0f);
        SettingsPage.open();
        SliderBar slider = Live.first(SliderBar.class);
        Point p = App.centre(slider);
        // The drag runs from 12 pixels inside the right end back to the centre, so the result
        // lands mid-range, checked as strictly between 20 and 80.
        float right = p.x() + slider.getBounds().width() / 2;
        App.drag(right - 12, p.y(), p.x(), p.y());

        int stored = PreferencesManager.getInstance().getBrightnessSetting();
        assertTrue("brightness " + stored, stored > 20 && stored < 80);
        assertNotNull(App.dump(), App.find(stored + "%"));
        // The window takes the stored percentage as a fraction, e.g. a stored 50 gives
        // screenBrightness 0.5.
        assertEquals(stored / 100f, windowBrightness(), 0.001f);
    }

    /**
     * Reads screenBrightness from the attributes of the window of the activity held by
     * App.controller.
     */
    private static float windowBrightness() {
        return App.controller.get().getWindow().getAttributes().screenBrightness;
    }
}
