package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import appfront.application.Application;
import appfront.math.Point;
import appfront.ui.View;
import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.MainActivity;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderMessagePanelView;
import unit.FishFinderUnit;

/**
 * Shared steps of the recording job tests: recordings written by the stand-in unit into the app's echo folder,
 * the Connect screen's 記録再生 list, and a row's long-press file operations.
 */
final class Recordings {

    private Recordings() {
    }

    /** The folder where FileManager puts recordings and PlaybackDialog lists them. */
    static File echoDir() {
        return new File(new File(Application.getSharedApplication().getApplicationDataDirectory()), "echo");
    }

    /** Writes a recording of the given length into the echo folder, dated at the given time. */
    static File record(String name, int seconds, long modified) throws IOException {
        File file = new File(echoDir(), name);
        new FishFinderUnit("127.0.0.1", 0, 0).writeRecording(file, seconds);
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /** Starts the app and waits for the Connect screen. */
    static void startApp() {
        App.start(MainActivity.class, 7000);
        await("スキャン中...", 5000);
    }

    /** Opens the playback list from the Connect screen's header. */
    static void openList() {
        tap("記録再生");
        await("戻る", 3000);
        // lets the list's presentation finish, which takes no touches while it runs
        MainLoop.run(500);
    }

    /** Runs the main loop until a view showing the text appears, or fails after the given time. */
    static View await(String text, long millis) {
        return OwnerConnection.await(text, millis);
    }

    /** Runs the main loop until no view shows the text, or the time is up. */
    static void awaitGone(String text, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (App.find(text) != null && System.currentTimeMillis() < end) {
            MainLoop.run(100);
        }
    }

    /** Taps the text's view, once it is shown and its screen has come in (taps are ignored until then). */
    static void tap(String text) {
        await(text, 3000);
        MainLoop.run(500);
        assertTrue(App.tap(text));
    }

    /**
     * The message the FishFinder screen's message panel shows (it draws its text, so App.find does not see it), or
     * null when its label is hidden or there is no such panel.
     */
    static ResourceManager.STRING message() {
        FishFinderMessagePanelView panel = find(App.window(), FishFinderMessagePanelView.class);
        return panel == null || panel.getFirstSubview().isHidden() ? null : panel.getMessage();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (View child = view.getFirstSubview(); child != null; child = child.getNextSiblingView()) {
            T found = find(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Holds a row of the list for 1.3 s, which opens the file operation dialog. */
    static void longPress(String name) {
        Point p = App.centre(await(name, 3000));
        App.longPress(p.x(), p.y(), 1300);
        await("記録データ操作", 3000);
        MainLoop.run(500);
    }

    /** Long-presses the row, chooses ファイル名変更 and starts editing the name field, which it returns. */
    static View startRename(String name) {
        longPress(name);
        tap("ファイル名変更");
        View field = await(name.replaceFirst(".dat$", ""), 3000);
        MainLoop.run(500);
        App.tap(App.centre(field).x(), App.centre(field).y());
        assertNotNull("the name field is not being edited", App.editText());
        return field;
    }
}
