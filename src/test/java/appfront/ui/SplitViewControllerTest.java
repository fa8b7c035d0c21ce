/*
 * Places a split view controller, with a navigation controller as primary and a detail controller
 * as secondary, as a window's root on the compact test screen. It checks where the detail
 * controller ends up in each display mode. When collapsed, the detail controller is pushed onto
 * the primary navigation stack. With all visible, it goes back under the split controller and its
 * view sits in the split's view.
 */
package appfront.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The display modes of a split view controller on the 320-point wide test screen, which is
 * horizontally compact.
 */
@RunWith(RobolectricTestRunner.class)
public class SplitViewControllerTest {
    private final List<String> log = new ArrayList<>();
    private TestScreen platform;
    private LoggingController master;
    private LoggingController detail;
    private NavigationController primary;
    private SplitViewController split;

    @Before
    public void setUp() throws Exception {
        platform = new TestScreen();
        Window window = platform.createWindow();
        master = new LoggingController("master", log);
        detail = new LoggingController("detail", log);
        // The master is the navigation root, so it is the top controller whenever the detail has
        // not been pushed onto it.
        primary = new NavigationController(master);
        split = new SplitViewController(primary, detail);
        // Making the split controller the root is what triggers the collapse checked right after
        // setUp.
        window.setRootViewController(split);
    }

    @After
    public void tearDown() {
        platform.dispose();
    }

    @Test
    public void automaticCollapsesOnACompactScreenOntoThePrimaryStack() {
        // In automatic mode on a compact screen, the detail controller becomes the top of the
        // primary stack and is owned by the navigation controller.
        assertTrue(split.isCollapsed());
        assertSame(detail, primary.getTopViewController());
        assertSame(primary, detail.getParentViewController());
    }

    @Test
    public void allVisibleShowsTheSecondaryBesideThePrimary() {
        // Expanding pops the detail controller off the primary stack, makes the split controller
        // its parent again and adds its view to the split's view.
        split.setDisplayMode(SplitViewControllerDisplayMode.ALL_VISIBLE);

        assertFalse(split.isCollapsed());
        assertSame(master, primary.getTopViewController());
        assertSame(split, detail.getParentViewController());
        assertSame(split.getView(), detail.getView().getSuperview());
    }

    @Test
    public void primaryHiddenCollapsesAgain() {
        split.setDisplayMode(SplitViewControllerDisplayMode.ALL_VISIBLE);
        // Hiding the primary collapses the split again, and the detail controller returns to the
        // top of the primary stack.
        split.setDisplayMode(SplitViewControllerDisplayMode.PRIMARY_HIDDEN);

        assertTrue(split.isCollapsed());
        assertSame(detail, primary.getTopViewController());
    }
}
