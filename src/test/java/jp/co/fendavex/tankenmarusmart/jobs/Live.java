package jp.co.fendavex.tankenmarusmart.jobs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import appfront.ui.View;
import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.MainActivity;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderMessagePanelView;
import unit.FishFinderUnit;

/**
 * The shared setup of the job tests on the live screen as a base unit's or a user's connection (OwnerConnection
 * has the owner's), and a few readers of the view tree.
 */
final class Live {

    private Live() {
    }

    /**
     * Starts a unit of the given product type and the app, connects to it (a base unit: OK; a FishFinder: as a
     * user, いいえ then OK) and waits until the live screen shows.
     */
    static FishFinderUnit start(int productType) throws Exception {
        FishFinderUnit unit = App.startUnit(productType);
        App.start(MainActivity.class, 7500);
        if (productType >= 3) {
            tapShown("いいえ", 15000);
        }
        tapShown("OK", 15000);
        await("設定", 5000);
        MainLoop.run(1000);
        return unit;
    }

    /** Taps the echo picture (the touch area), which opens or closes the menu. */
    static void tapEcho() {
        App.tap(150, 200);
        MainLoop.run(1200);
    }

    /** The text the live screen's message panel shows, or null. */
    static String message() {
        List<String> texts = texts(first(FishFinderMessagePanelView.class));
        return texts.isEmpty() ? null : texts.get(0);
    }

    /** Waits until a view shows the text, lets it settle (dialogs slide in) and taps it. */
    static void tapShown(String text, long millis) {
        await(text, millis);
        MainLoop.run(500);
        App.tap(text);
    }

    /** Waits until a view shows the text and returns it; fails after the given time. */
    static View await(String text, long millis) {
        return OwnerConnection.await(text, millis);
    }

    /** Runs the app until the condition holds or the time is up; returns whether it holds. */
    static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            MainLoop.run(100);
        }
        return true;
    }

    /** The first visible view of the given class in the window, or null. */
    static <T extends View> T first(Class<T> type) {
        return first(App.window(), type);
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (view.isHidden() || view.getAlpha() == 0) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (View child = view.getFirstSubview(); child != null; child = child.getNextSiblingView()) {
            T found = first(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts that the visible views under the root show, labels inside buttons and outlined labels included. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.isHidden() || view.getAlpha() == 0) {
            return;
        }
        String text = App.text(view);
        if (text != null && !text.isEmpty()) {
            out.add(text);
        }
        for (View child = view.getFirstSubview(); child != null; child = child.getNextSiblingView()) {
            collect(child, out);
        }
    }
}
