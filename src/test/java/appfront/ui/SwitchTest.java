package appfront.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appfront.math.Rect;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Switch values from pointer taps and drags, with the default images.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchTest {

	private TestScreen platform;
	private Window window;
	private Switch toggle;
	private final ControlTest.Recorder recorder = new ControlTest.Recorder();

	@Before
	public void setUp() throws Exception {
		platform = new TestScreen();
		platform.useAndroidGraphics();
		window = platform.createWindow();
		window.makeKeyAndVisible();
		// In the window: x 0 to 60, y 20 to 60.
		toggle = new Switch(Rect.create(0, 0, 60, 40));
		window.getRootViewController().getView().addSubview(toggle);
		toggle.addTarget(recorder, ControlEvent.VALUE_CHANGED);
	}

	@After
	public void tearDown() {
		platform.dispose();
	}

	@Test
	public void eachTapTogglesTheValue() {
		ControlTest.tap(window, 30, 40, 30, 40);
		assertTrue(toggle.isSelected());
		ControlTest.tap(window, 30, 40, 30, 40);
		assertFalse(toggle.isSelected());
		assertEquals(Arrays.asList(ControlEvent.VALUE_CHANGED, ControlEvent.VALUE_CHANGED), recorder.events);
	}

	@Test
	public void aReleaseFarOutsideCountsOnlyTowardTheOtherValue() {
		// Off: away to the left changes nothing, away to the right turns it on.
		ControlTest.tap(window, 30, 40, -200, 40);
		assertFalse(toggle.isSelected());
		ControlTest.tap(window, 30, 40, 300, 40);
		assertTrue(toggle.isSelected());

		// On: away to the left turns it off.
		ControlTest.tap(window, 30, 40, -200, 40);
		assertFalse(toggle.isSelected());
		assertEquals(Arrays.asList(ControlEvent.VALUE_CHANGED, ControlEvent.VALUE_CHANGED), recorder.events);
	}
}
