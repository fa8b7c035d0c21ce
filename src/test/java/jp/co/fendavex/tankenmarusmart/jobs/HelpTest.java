/*
 * Starts the app and opens ヘルプ, then the 画像送り topic. The topic's scroll view must show text, and
 * no ライセンス button may appear. The test then scrolls to バージョン and opens it, and the version string
 * and the ライセンス button must appear.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import jp.co.fendavex.tankenmarusmart.MainActivity;
import jp.co.fendavex.tankenmarusmart.view.component.HelpScrollTextView;

/** J31: the header's ヘルプ lists the topics; a topic shows its text, バージョン the version and a ライセンス button. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void topicShowsItsTextAndVersionShowsTheVersion() {
        App.start(MainActivity.class, 7500);
        OwnerConnection.tap("ヘルプ");
        // Topic labels begin with a full-width space, which the text lookup must include to match.
        OwnerConnection.tap("　画像送り");
        MainLoop.run(500);
        assertFalse(App.dump(), Live.texts(Live.first(HelpScrollTextView.class)).isEmpty());
        assertNull(App.find("ライセンス"));

        // バージョン lies further down the topic list, so it is scrolled into view before the tap.
        OwnerConnection.reveal("　バージョン", 90, 320);
        OwnerConnection.tap("　バージョン");
        assertNotNull(OwnerConnection.await("Version : 1.0.2", 3000));
        assertNotNull(App.find("ライセンス"));
    }
}
