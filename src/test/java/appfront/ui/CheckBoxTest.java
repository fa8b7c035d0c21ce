/*
 * Taps check boxes and radio buttons through the window's pointer events, using ControlTest's tap
 * helper and Recorder. It checks the selection state, the appearance image shown for each state,
 * and the VALUE_CHANGED events. A check box toggles on every tap. A radio tap selects it and
 * deselects its sibling, and tapping a selected radio button leaves it selected.
 */
package appfront.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import appfront.math.Rect;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Selection of check boxes and radio buttons by pointer taps, and their default images.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckBoxTest {

	private TestScreen platform;
	private Window window;
	private View content;

	@Before
	public void setUp() throws Exception {
		platform = new TestScreen();
		// The graphics backend is chosen before the window is created.
		platform.useAndroidGraphics();
		window = platform.createWindow();
		window.makeKeyAndVisible();
		// Controls are added to the root controller's view, which starts at window y = 20.
		content = window.getRootViewController().getView();
	}

	@After
	public void tearDown() {
		platform.dispose();
	}

	@Test
	public void checkBoxTogglesOnEachTapAndShowsTheCheckedImage() {
		CheckBox checkBox = new CheckBox(Rect.create(0, 0, 100, 30));
		content.addSubview(checkBox);
		ControlTest.Recorder recorder = new ControlTest.Recorder();
		checkBox.addTarget(recorder, ControlEvent.VALUE_CHANGED);

		// Window y = 30 is content y = 10, inside the 30-high check box.
		ControlTest.tap(window, 10, 30, 10, 30);
		assertTrue(checkBox.isSelected());
		assertSame(CheckBoxAppearance.selectedImage.get(), checkBox.getImageView().getLayer().getContents());

		ControlTest.tap(window, 10, 30, 10, 30);
		assertFalse(checkBox.isSelected());
		assertSame(CheckBoxAppearance.defaultImage.get(), checkBox.getImageView().getLayer().getContents());
		// Each of the two taps sent one VALUE_CHANGED.
		assertEquals(Arrays.asList(ControlEvent.VALUE_CHANGED, ControlEvent.VALUE_CHANGED), recorder.events);
	}

	@Test
	public void radioTapSelectsItAndDeselectsTheGroup() {
		RadioButton first = new RadioButton(Rect.create(0, 0, 100, 30));
		// The second radio covers content y 30..60; window y = 60 is content y = 40, inside it.
		RadioButton second = new RadioButton(Rect.create(0, 30, 100, 30));
		content.addSubview(first);
		content.addSubview(second);
		// Selected before its recorder is added, so only the later deselection is recorded.
		first.setSelected(true);
		ControlTest.Recorder firstEvents = new ControlTest.Recorder();
		first.addTarget(firstEvents, ControlEvent.VALUE_CHANGED);

		ControlTest.tap(window, 10, 60, 10, 60);
		assertTrue(second.isSelected());
		assertFalse(first.isSelected());
		assertSame(RadioButtonAppearance.selectedImageLocal.get(), second.getImageView().getLayer().getContents());
		// The first radio got one event, for being deselected by the tap on the second.
		assertEquals(Arrays.asList(ControlEvent.VALUE_CHANGED), firstEvents.events);

		// A selected radio button stays selected when tapped again.
		ControlTest.tap(window, 10, 60, 10, 60);
		assertTrue(second.isSelected());
	}
}
