package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import appfront.ui.TextField;
import appfront.ui.View;
import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.MainActivity;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import renderer.ShadowAndroidRenderContext;
import unit.FishFinderUnit;

/**
 * Shared setup of the job tests: starts a type-3 unit and the app with the unit's owner key stored, ending on the
 * FishFinder screen, and the waits, taps and scrolls that the job tests share.
 */
final class OwnerConnection {

    private OwnerConnection() {
    }

    /** Runs the main loop until a view showing the text appears, or fails after the given time. */
    static View await(String text, long millis) {
        long end = System.currentTimeMillis() + millis;
        View view;
        while ((view = App.find(text)) == null && System.currentTimeMillis() < end) {
            MainLoop.run(100);
        }
        assertNotNull("no \"" + text + "\" in\n" + App.dump(), view);
        return view;
    }

    /** Taps the text's view once it is shown and its dialog has settled. */
    static void tap(String text) {
        await(text, 5000);
        MainLoop.run(600);
        assertTrue(App.tap(text));
    }

    /**
     * Drags the scroll view under the text's view, slowly and without a fling, until that view is in the middle
     * band of the screen (rows below the edge cannot be tapped), and returns it.
     */
    static View reveal(String text) {
        return reveal(text, 150, 380);
    }

    /** As reveal(text), for a scroll view that spans the band from top to bottom on the screen. */
    static View reveal(String text, float top, float bottom) {
        View view = null;
        for (int i = 0; i < 20; i++) {
            view = App.find(text);
            // A table view makes its rows only as they scroll in: until then keep going down.
            float y = view == null ? 2 * bottom : App.centre(view).y();
            if (y > top + 20 && y < bottom - 20) {
                break;
            }
            float dy = Math.max(top - bottom + 40, Math.min(bottom - top - 40, (top + bottom) / 2 - y));
            float from = dy < 0 ? bottom - 10 : top + 10;
            ShadowAndroidRenderContext.queuePointer(ShadowAndroidRenderContext.POINTER_START, 160, from, 0);
            MainLoop.run(30);
            for (int step = 1; step <= 10; step++) {
                ShadowAndroidRenderContext.queuePointer(ShadowAndroidRenderContext.POINTER_MOVE, 160,
                        from + dy * step / 10, 0);
                MainLoop.run(20);
            }
            MainLoop.run(300);
            ShadowAndroidRenderContext.queuePointer(ShadowAndroidRenderContext.POINTER_END, 160, from + dy, 0);
            MainLoop.run(600);
        }
        assertNotNull("no \"" + text + "\" in\n" + App.dump(), view);
        return view;
    }

    /** The topmost visible view of the given class, or null. */
    static <T extends View> T find(Class<T> type) {
        return find(App.window(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (view.isHidden() || view.getAlpha() == 0) {
            return null;
        }
        T found = type.isInstance(view) ? type.cast(view) : null;
        for (View child = view.getFirstSubview(); child != null; child = child.getNextSiblingView()) {
            T inner = find(child, type);
            if (inner != null) {
                found = inner;
            }
        }
        return found;
    }

    /** Types the text into the topmost text field. */
    static void typeInto(String text) {
        TextField field = find(TextField.class);
        assertNotNull(App.dump(), field);
        App.tap(App.centre(field).x(), App.centre(field).y());
        MainLoop.run(200);
        assertTrue(App.type(text));
    }

    /**
     * Starts the unit and the app with the unit's key already stored (as after an earlier owner connection), so
     * the app connects as owner without asking; returns the unit on the FishFinder screen.
     */
    static FishFinderUnit connectWithStoredKey() throws Exception {
        FishFinderUnit unit = App.startUnit(3);
        App.start(MainActivity.class, 1000);
        PreferencesManager.getInstance().setMyPairingKey(unit.ownerKey);
        await(unit.shipName + "に所有者接続しました。\n魚探設定が可能です。", 15000);
        tap("OK");
        await("設定", 5000);
        return unit;
    }
}
