/*
 * Checks that the main Screen reports TestScreen's display: scale 2, bounds of 320x480 points from
 * its frame, and the application frame from its clip rect, which also bounds the root view. It
 * also checks that brightness passes through to the fixture and that a 320-point width yields the
 * size classes shown.
 */
package appfront.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import appfront.math.Rect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's values come from the platform display: 640x960 pixels at scale 2.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    private TestScreen platform;
    private Window window;

    @Before
    public void setUp() throws Exception {
        platform = new TestScreen();
        window = platform.createWindow();
    }

    @After
    public void tearDown() {
        platform.dispose();
    }

    @Test
    public void scaleAndBoundsComeFromTheDisplay() {
        // getMainScreen returns the same instance that createWindow in setUp gave the window.
        Screen screen = Screen.getMainScreen();
        assertSame(window.getScreen(), screen);
        assertEquals(2f, screen.getScale(), 0f);
        // Bounds equal TestScreen.getFrame; the application frame equals its clip rect, starting
        // 20 points down with a height of 460, so it ends at 480.
        assertEquals(Rect.create(0, 0, 320, 480), screen.getBounds());
        assertEquals(Rect.create(0, 20, 320, 460), screen.getApplicationFrame());
        // The root view is kept inside the application frame.
        assertEquals(Rect.create(0, 20, 320, 460), window.getRootViewController().getView().getFrame());
    }

    @Test
    public void brightnessIsTheDisplays() {
        Screen.getMainScreen().setBrightness(0.25f);
        // The setter reaches TestScreen.setBrightness, which stores the value that getBrightness
        // later reads back.
        assertEquals(0.25f, platform.brightness, 0f);
        assertEquals(0.25f, Screen.getMainScreen().getBrightness(), 0f);
    }

    @Test
    public void narrowScreenIsCompactHorizontally() {
        TraitCollection traits = Screen.getMainScreen().getTraitCollection();
        // A width of 320 points is compact horizontally, while a height of 480 is regular
        // vertically.
        assertEquals(UserInterfaceSizeClass.COMPACT, traits.getHorizontalSizeClass());
        assertEquals(UserInterfaceSizeClass.REGULAR, traits.getVerticalSizeClass());
        assertEquals(2f, traits.getDisplayScale(), 0f);
    }
}
