/*
 * Opens ヘルプ → バージョン → ライセンス, then looks past the app's own views to the latest Android dialog. It
 * searches that dialog's view tree for a WebView. The web view's shadow must report the bundled
 * Japanese licence asset as its last loaded URL.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.MainActivity;

/** J32: Help → バージョン → ライセンス shows the bundled licence page in a web view. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @Test
    public void licenceButtonLoadsTheBundledPage() {
        App.start(MainActivity.class, 7500);
        OwnerConnection.tap("ヘルプ");
        OwnerConnection.reveal("　バージョン", 90, 320);
        OwnerConnection.tap("　バージョン");
        OwnerConnection.tap("ライセンス");
        // Lets the dialog open and the page load before they are read.
        MainLoop.run(1500);

        // The page is shown in its own window over the surface: the latest dialog.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // The search starts at the decor view, so the web view is found wherever it sits in the
        // dialog's layout.
        WebView web = webView(dialog.getWindow().getDecorView());
        assertNotNull(web);
        assertEquals("file:///android_asset/values-jp/license.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null if the tree
     * holds none. A WebView is returned without its own children being searched.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
