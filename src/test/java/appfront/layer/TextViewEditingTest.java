/*
 * Drives a TextView's delegate the way its text input peer would: through a
 * TextInputDelegateForwarder on the presentation input of the view's first sublayer. The test
 * checks that begin, change and end callbacks arrive in order and see the right editing state. It
 * also checks that the delegate's veto is returned to the peer, and that ending an edit sets the
 * content offset. Setup installs the executor signal, the Android device info and a font provider;
 * teardown removes them in reverse order.
 */
package appfront.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appfront.executor.ExecutorInternal;
import appfront.math.Rect;
import appfront.ui.TextView;
import appfront.ui.TextViewDelegate;

import com.lanrotro.appfront.AndroidDeviceInfo;
import com.lanrotro.appfront.DeviceRegistry;
import com.lanrotro.appfront.ExecutorLoop;
import com.lanrotro.appfront.graphics.FontProviderHolder;
import com.lanrotro.appfront.graphics.TextRenderer;
import com.lanrotro.appfront.graphics.TextureManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A text view's editing callbacks, as its text layer's peer reports editing.
 */
@RunWith(RobolectricTestRunner.class)
public class TextViewEditingTest {
    private ExecutorInternal executor;
    /**
     * Holds, in order, each delegate callback together with the state it saw.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        executor = new ExecutorInternal(true);
        // No delayed dispatch is scheduled. Uncaught errors are rethrown as AssertionError, so a
        // failure inside the executor fails the test.
        executor.setSignal(new ExecutorLoop() {
            @Override public void scheduleDelayed(double dispatchTime) {}
            @Override public void handleUncaught(Throwable t) { throw new AssertionError(t); }
        });
        // The text layer's default font asks the device and the font provider.
        DeviceRegistry.setInstance(new AndroidDeviceInfo(RuntimeEnvironment.getApplication()));
        FontProviderHolder.setProvider(new TextRenderer(new TextureManager(), RuntimeEnvironment.getApplication(), 1));
    }

    @After
    public void tearDown() {
        FontProviderHolder.clearProvider();
        DeviceRegistry.reset();
        executor.shutdownNow();
    }

    @Test
    public void peerEditingReachesTheDelegate() {
        // The text starts as "memo", four characters, which the match and load positions below
        // build on.
        TextView textView = new TextView(Rect.create(0, 0, 200, 100), "memo");
        textView.setDelegate(new TextViewDelegate() {
            @Override public void textViewDidBeginEditing(TextView view) { calls.add("begin " + view.isEditing()); }
            @Override public void textViewDidChange(TextView view) { calls.add("change " + view.getText()); }
            @Override public void textViewDidEndEditing(TextView view) { calls.add("end " + view.isEditing()); }
            // Any change that inserts a tab is refused.
            @Override public boolean textViewShouldChangeText(TextView view, int position, int count, String newText) {
                return !newText.contains("\t");
            }
        });
        // The peer reports to a forwarder of the text layer's presentation.
        TextInputDelegateForwarder peerEvents = new TextInputDelegateForwarder(
            ((TextInputLayer) textView.getLayer().getFirstSublayer()).getPresentationTextInput());

        // Marking the peer loaded starts editing, so the begin callback sees isEditing() as true.
        peerEvents.setLoaded(true);
        assertTrue(textView.isEditing());
        // Position 4 with count 0 inserts at the end of "memo"; the peer gets the delegate's
        // answer back, true for "!" and false for a tab.
        assertTrue(peerEvents.matchAsset(4, 0, "!"));
        assertFalse(peerEvents.matchAsset(4, 0, "\t"));
        // Loading the edited text makes the change callback see "memo!".
        peerEvents.loadAsset("memo!", true);
        // Ending the edit also scrolls the text view to the height the peer gives.
        peerEvents.finishEditing("memo!", false, false, 30);
        assertFalse(textView.isEditing());
        assertEquals(30, textView.getContentOffset().y(), 0);
        // Exactly three callbacks in this order; the refused tab produced no change callback.
        assertEquals(Arrays.asList("begin true", "change memo!", "end false"), calls);
    }
}
