/*
 * Tests a NavigationController set as a window's root, with LoggingController children that write
 * their appearance callbacks to a shared log. Push, pop and setViewControllers must send the old
 * top's willDisappear, then the new top's willAppear, then the two did callbacks. Only the top
 * controller's view stays under the navigation view. A controller that is not shown, or a stack
 * that is not in a window, never loads its view.
 */
package appfront.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push, pop and setViewControllers on a navigation controller that is the window's root, with the
 * appearance callbacks in order.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationControllerTest {
    /**
     * Shared by every controller in a test, so it records the order of callbacks across them.
     */
    private final List<String> log = new ArrayList<>();
    private TestScreen platform;
    private LoggingController root;
    private NavigationController navigation;

    @Before
    public void setUp() throws Exception {
        platform = new TestScreen();
        Window window = platform.createWindow();
        root = new LoggingController("root", log);
        navigation = new NavigationController(root);
        // Setting the root controller shows it, so the root's appear callbacks are logged during
        // setUp.
        window.setRootViewController(navigation);
    }

    @After
    public void tearDown() {
        platform.dispose();
    }

    @Test
    public void theRootAppearsWithTheNavigationController() {
        assertEquals(Arrays.asList("root willAppear", "root didAppear"), log);
        assertSame(navigation, root.getNavigationController());
        assertSame(navigation.getView(), root.getView().getSuperview());
    }

    @Test
    public void pushShowsTheNewTopAndRemovesTheOldView() {
        LoggingController second = new LoggingController("second", log);
        // Cleared after setUp so only the push's callbacks are compared.
        log.clear();

        navigation.pushViewController(second, false);

        assertEquals(Arrays.asList("root willDisappear", "second willAppear", "root didDisappear", "second didAppear"), log);
        assertSame(second, navigation.getTopViewController());
        assertSame(navigation, second.getNavigationControllerOrThrow());
        assertSame(navigation.getView(), second.getView().getSuperview());
        // The old top's view is removed from the navigation view.
        assertNull(root.getView().getSuperview());
    }

    @Test
    public void popReturnsToThePreviousController() {
        LoggingController second = new LoggingController("second", log);
        navigation.pushViewController(second, false);
        log.clear();

        // popViewController returns the controller it removed.
        assertSame(second, navigation.popViewController(false));

        assertEquals(Arrays.asList("second willDisappear", "root willAppear", "second didDisappear", "root didAppear"), log);
        assertEquals(Arrays.asList(root), navigation.getViewControllers());
        // The popped controller no longer has a parent.
        assertNull(second.getParentViewController());
        // The root cannot be popped.
        assertNull(navigation.popViewController(false));
    }

    @Test
    public void aPushBeforeTheStackIsShownOnlyChangesTheStack() {
        LoggingController first = new LoggingController("first", log);
        LoggingController second = new LoggingController("second", log);
        NavigationController hidden = new NavigationController(first);

        // Not in a window, so even an animated push only changes the stack and loads no views.
        hidden.pushViewController(second, true);

        assertSame(second, hidden.getTopViewController());
        assertFalse(first.isViewLoaded());
        assertFalse(hidden.isViewLoaded());
    }

    @Test
    public void setViewControllersShowsOnlyTheNewTop() {
        LoggingController first = new LoggingController("first", log);
        LoggingController top = new LoggingController("top", log);
        log.clear();

        // Only the new top appears. first sits below it in the stack, and its view is never
        // loaded.
        navigation.setViewControllers(Arrays.asList(first, top), false);

        assertEquals(Arrays.asList("root willDisappear", "top willAppear", "root didDisappear", "top didAppear"), log);
        assertEquals(Arrays.asList(first, top), navigation.getViewControllers());
        assertFalse(first.isViewLoaded());
    }
}
