/*
 * Checks a slider's value under pointer drags sent through a window by the ControlTest helpers,
 * and its track geometry with real images. Without images, the 200-point-wide track maps x
 * linearly onto values 0 to 1. Drags are clamped at the ends, and moves under a small threshold
 * leave the value alone.
 */
package appfront.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import appfront.event.EventType;
import appfront.graphics.Image;
import appfront.math.Rect;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Slider values from pointer drags.
 */
@RunWith(RobolectricTestRunner.class)
public class SliderTest {

	/** Without images, so the track spans the whole 200-point width. */
	static class PlainSlider extends Slider {
		PlainSlider() {
			super(Rect.create(0, 0, 200, 40));
		}

		/**
		 * Returning null for the track and thumb images leaves no image widths to subtract, so the
		 * track covers the slider's whole width.
		 */
		@Override
		public Image getMinimumTrackImageForState(Set<ControlState> state) {
			return null;
		}

		@Override
		public Image getMaximumTrackImageForState(Set<ControlState> state) {
			return null;
		}

		@Override
		public Image getThumbImageForState(Set<ControlState> state) {
			return null;
		}
	}

	private TestScreen platform;
	private Window window;
	private PlainSlider slider;

	@Before
	public void setUp() throws Exception {
		platform = new TestScreen();
		window = platform.createWindow();
		window.makeKeyAndVisible();
		slider = new PlainSlider();
		window.getRootViewController().getView().addSubview(slider);
		// Laid out before any event so the track geometry used to map pointer positions exists.
		slider.layoutIfNeeded();
	}

	@After
	public void tearDown() {
		platform.dispose();
	}

	@Test
	public void dragMovesTheValueByTheTrackFraction() {
		ControlTest.Recorder recorder = new ControlTest.Recorder();
		slider.addTarget(recorder, ControlEvent.VALUE_CHANGED);

		// 50 of 200 points is a quarter of the range.
		ControlTest.tap(window, 50, 40, 100, 40);
		// The drag goes from x 50 to 100: 50 / 200 of the 0..1 range is 0.25, added to the
		// starting value of 0.
		assertEquals(0.25f, slider.getValue(), 1e-6f);
		assertTrue(recorder.events.contains(ControlEvent.VALUE_CHANGED));
	}

	@Test
	public void dragPastTheEndStopsAtTheMaximum() {
		// Starts at the middle; the 300-point move below would add 1.5 to 0.5, giving 2.0, which
		// is clamped to 1.
		slider.setValue(0.5f);

		ControlTest.pointer(window, EventType.POINTER_START, 100, 40);
		ControlTest.pointer(window, EventType.POINTER_MOVE, 400, 40);
		assertEquals(1f, slider.getValue(), 1e-6f);
	}

	@Test
	public void trackStartsAfterTheMinimumImageAndHalfAThumb() {
		// Needed so the images below are backed by the Android text renderer rather than the
		// default provider whose methods return defaults.
		platform.useAndroidGraphics();
		Slider images = new Slider(Rect.create(0, 0, 300, 40));
		images.setMinimumValueImage(new Image(20, 20, 1, false));
		images.setMaximumValueImage(new Image(40, 20, 1, false));
		images.setThumbImageForState(new Image(30, 30, 1, false), ControlState.NORMAL);
		// 20 of image and 15 of thumb before the track; 300 less both images and a thumb is 210.
		Rect track = images.trackRectForBounds(images.getBounds());
		// The track starts at 20 for the minimum image plus half of the 30-point thumb, which is
		// 15, giving 35.
		assertEquals(35, track.x(), 0);
		// 300 - 20 - 40 - 30 = 210.
		assertEquals(210, track.width(), 0);
	}

	@Test
	public void smallMovesAreIgnored() {
		// A 3-point move stays under the drag threshold, so the value stays at 0.
		ControlTest.tap(window, 50, 40, 53, 40);
		assertEquals(0f, slider.getValue(), 1e-6f);
	}
}
