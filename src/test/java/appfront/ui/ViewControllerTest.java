/*
 * Drives view controllers in a test window to check lazy view loading and modal presentation. Each
 * test starts with a LoggingController named screen as the window's root and first responder, and
 * with an empty shared log that controllers fill with entries such as "dialog willAppear".
 * Presenting puts the presented controller's view straight into the window, and dismissing takes
 * it out, unwinds what it presented in turn and hands first responder back.
 */
package appfront.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Lazy view loading and modal presentation.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewControllerTest {
    private final List<String> log = new ArrayList<>();
    private TestScreen platform;
    private Window window;
    private LoggingController screen;

    @Before
    public void setUp() throws Exception {
        platform = new TestScreen();
        window = platform.createWindow();
        screen = new LoggingController("screen", log);
        window.setRootViewController(screen);
        // The root must hold first responder so the dismissal test can see it come back; the log
        // is cleared afterwards so setup calls never show in an assertion.
        screen.becomeFirstResponder();
        log.clear();
    }

    @After
    public void tearDown() {
        platform.dispose();
    }

    @Test
    public void theViewIsLoadedOnFirstUse() {
        final List<String> loads = new ArrayList<>();
        // viewDidLoad only records each call, so the size of loads is the number of times the view
        // was loaded.
        ViewController controller = new ViewController() {
            @Override protected void viewDidLoad() { loads.add("loaded"); }
        };
        assertFalse(controller.isViewLoaded());

        View view = controller.getView();

        // A second getView returns the same view and, as the single entry in loads shows, loads
        // nothing again.
        assertSame(view, controller.getView());
        assertEquals(Arrays.asList("loaded"), loads);
        // The loaded view's next responder is its controller, so events the view passes on reach
        // the controller.
        assertSame(controller, view.nextResponder());
    }

    @Test
    public void presentShowsTheControllerAboveTheWindowContent() {
        LoggingController dialog = new LoggingController("dialog", log);

        screen.presentModalViewController(dialog, false);

        // With false as the second argument, both appearance callbacks are already in the log when
        // the call returns, willAppear first.
        assertEquals(Arrays.asList("dialog willAppear", "dialog didAppear"), log);
        assertTrue(dialog.inWindowOnWillAppear);
        assertSame(dialog, screen.getPresentedViewController());
        assertSame(screen, dialog.getPresentingViewController());
        assertSame(window, dialog.getView().getSuperview());
        // The dialog's view is a direct subview of the window, not of screen's view, and as the
        // last subview it is the topmost.
        assertSame(dialog.getView(), window.getLastSubview());
    }

    @Test
    public void dismissRemovesTheControllerAndGivesTheKeysBack() {
        LoggingController dialog = new LoggingController("dialog", log);
        screen.presentModalViewController(dialog, false);
        dialog.becomeFirstResponder();
        log.clear();

        // Called on the presented controller, it dismisses itself.
        dialog.dismissModalViewController(false);

        assertEquals(Arrays.asList("dialog willDisappear", "dialog didDisappear"), log);
        assertNull(screen.getPresentedViewController());
        assertNull(dialog.getPresentingViewController());
        assertNull(dialog.getView().getSuperview());
        assertTrue(screen.isFirstResponder());
    }

    @Test
    public void dismissingAControllerDismissesWhatItPresents() {
        LoggingController dialog = new LoggingController("dialog", log);
        LoggingController nested = new LoggingController("nested", log);
        screen.presentModalViewController(dialog, false);
        dialog.presentModalViewController(nested, false);

        screen.dismissModalViewController(false);

        assertNull(nested.getView().getSuperview());
        assertNull(dialog.getView().getSuperview());
        assertSame(screen.getView(), window.getLastSubview());
    }
}
