package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertNotNull;

import appfront.ui.View;
import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.view.component.Switch;

/**
 * Shared steps of the settings job tests: the settings page opened from the live screen's header (設定), its
 * pages opened from their rows, and the switch on a row.
 */
final class SettingsPage {

    private SettingsPage() {
    }

    /** Opens the settings page from the live screen. */
    static void open() {
        OwnerConnection.tap("設定");
        Live.await("基本設定", 5000);
        MainLoop.run(600);
    }

    /** Taps a row of the settings page and waits for the page it opens, titled as given. */
    static void openPage(String row, String title) {
        scrollTo(row);
        OwnerConnection.tap(row);
        Live.await(title, 5000);
        MainLoop.run(600);
    }

    /** Taps the topmost page's 戻る. */
    static void back() {
        OwnerConnection.tap("戻る");
        MainLoop.run(600);
    }

    /** Drags the page until the row that shows the text is inside the window. */
    static void scrollTo(String text) {
        for (int i = 0; i < 8; i++) {
            float y = App.centre(Live.await(text, 3000)).y();
            if (y > 120 && y < 440) {
                return;
            }
            float d = Math.max(-150, Math.min(150, (y - 280) / 2));
            App.drag(160, 280, 160, 280 - d);
            MainLoop.run(800);
        }
    }

    /** Taps the centre of the view. */
    static void tap(View view) {
        App.tap(App.centre(view).x(), App.centre(view).y());
    }

    /** The switch on the row that the label names. */
    static Switch switchBeside(String label) {
        View row = Live.await(label, 3000);
        float y = App.centre(row).y();
        for (View child = row.getSuperview().getFirstSubview(); child != null; child = child.getNextSiblingView()) {
            if (child instanceof Switch && Math.abs(App.centre(child).y() - y) < 20) {
                return (Switch) child;
            }
        }
        assertNotNull("no switch beside \"" + label + "\" in\n" + App.dump(), null);
        return null;
    }
}
