/*
 * Runs a product-type-2 unit and switches AccuFish off through Settings. It then reads
 * Robolectric's shadow sound pool and vibrator. The school alarm must play the loaded sound,
 * vibrate for 400 ms and mark the depth scale. After 魚群アラーム and バイブ are switched off, neither
 * sound nor vibration may appear for 7 s. marked is shared with the range test, and field reads
 * private fields by reflection.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.content.Context;
import android.os.Vibrator;
import android.util.SparseArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import appfront.ui.View;
import com.lanrotro.appfront.SoundPoolManager;
import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderDepthScalePanelView;

/**
 * J26: the school in the echo of a base unit (AccuFish switched off, so that only the school analysis alarms) rings
 * the alarm sound, vibrates and puts a fish mark on the depth scale; with 魚群アラーム and バイブ switched off (stored
 * as FISHALARM and KEY_FISHVIBE) neither happens. A base unit with AccuFish has no おさかなマーク row.
 */
@RunWith(RobolectricTestRunner.class)
public class FishAlarmTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void schoolRingsVibratesAndMarksUntilSwitchedOff() throws Exception {
        Live.start(2);
        SettingsPage.open();
        SettingsPage.openPage("アキュフィッシュ", "アキュフィッシュ設定");
        SettingsPage.tap(SettingsPage.switchBeside("アキュフィッシュ"));
        SettingsPage.back();
        SettingsPage.back();
        // Reads the app's SoundPool singleton from its static instance field (owner null), then
        // reads its port field. That field is a SoundPoolManager whose Android SoundPool has a
        // shadow that records loads and plays.
        ShadowSoundPool pool = shadowOf(((SoundPoolManager) field(appfront.media.SoundPool.class, "port",
                field(appfront.media.SoundPool.class, "instance", null))).getSoundPool());
        // idToPaths maps the ids of loaded sounds to their paths, so a non-empty map means the
        // alarm sound has been requested.
        SparseArray<?> paths = (SparseArray<?>) field(ShadowSoundPool.class, "idToPaths", pool);
        assertTrue(Live.waitUntil(() -> paths.size() > 0, 5000));
        // The first loaded path is taken as the alarm sound.
        String alarm = (String) paths.valueAt(0);
        // Tells the shadow pool that the load finished, so the app sees the sound as ready to
        // play.
        pool.notifyPathLoaded(alarm, true);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        assertTrue(Live.waitUntil(() -> pool.wasPathPlayed(alarm), 8000));
        // getMilliseconds gives the duration of the last vibrate call, here 400.
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
        assertTrue(Live.waitUntil(FishAlarmTest::marked, 8000));

        SettingsPage.open();
        SettingsPage.openPage("魚群アラーム/バイブ", "魚群アラーム/バイブ設定");
        assertNull(App.find("おさかなマーク"));
        SettingsPage.tap(SettingsPage.switchBeside("魚群アラーム"));
        SettingsPage.tap(SettingsPage.switchBeside("バイブ"));
        assertFalse(PreferencesManager.getInstance().getFishAlarmSetting());
        assertFalse(PreferencesManager.getInstance().getFishVibeSetting());
        // Lets any alarm already under way run out before the played list is cleared, so it does
        // not count against the switched-off settings.
        MainLoop.run(1000);
        pool.clearPlayed();
        // Waits for running vibration to stop before the quiet check starts.
        assertTrue(Live.waitUntil(() -> !shadowOf(vibrator).isVibrating(), 1000));
        // waitUntil returns false only if neither sound nor vibration appeared during the whole 7
        // s.
        assertFalse(Live.waitUntil(() -> pool.wasPathPlayed(alarm) || shadowOf(vibrator).isVibrating(), 7000));
    }

    /** Whether a fish mark shows on the depth scale. */
    static boolean marked() {
        // Walks only the direct children of the first visible depth scale panel. The scale must be
        // showing, because first returns null otherwise. A fish mark is matched by its simple
        // class name, and it counts only if it is not hidden.
        for (View v = Live.first(FishFinderDepthScalePanelView.class).getFirstSubview(); v != null;
                v = v.getNextSiblingView()) {
            if (v.getClass().getSimpleName().equals("FishMarkView") && !v.isHidden()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a field declared on type itself, private ones included, from owner. Owner is null for
     * a static field. Inherited fields are not found.
     */
    private static Object field(Class<?> type, String name, Object owner) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
