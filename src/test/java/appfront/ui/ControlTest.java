/*
 * Sends pointer start, move and end events to a window and checks which ControlEvents a Button
 * delivers. It checks that targets get only the events they registered for, that moving outside
 * gives drag and up outside, that a disabled control sends nothing, and that an action with a null
 * target goes up the responder chain to a view's controlAction. pointer(), tap() and Recorder are
 * shared with CheckBoxTest.
 */
package appfront.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appfront.event.Event;
import appfront.event.EventType;
import appfront.event.PointerButton;
import appfront.event.PointerEventBuilder;
import appfront.math.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Control events: targets, touch up inside and outside, disabled controls, actions without a target.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	/** Sends a pointer event to the window at (x, y) in window coordinates. */
	static void pointer(Window window, EventType type, float x, float y) {
		// Every event uses pointer 1 as the primary pointer. POINTER_END has no buttons held;
		// start and move hold LEFT.
		window.sendEvent(new PointerEventBuilder().type(type).pointerId(1).primary(true).window(window).locationInWindow(x, y)
			.buttons(type == EventType.POINTER_END ? Collections.<PointerButton>emptySet() : EnumSet.of(PointerButton.LEFT))
			.build());
	}

	/** Presses at (x0, y0), moves to and releases at (x1, y1), in window coordinates (the content view starts at y = 20). */
	static void tap(Window window, float x0, float y0, float x1, float y1) {
		// The move comes before the release, so the control sees where the pointer is before the
		// pointer ends.
		pointer(window, EventType.POINTER_START, x0, y0);
		pointer(window, EventType.POINTER_MOVE, x1, y1);
		pointer(window, EventType.POINTER_END, x1, y1);
	}

	/**
	 * Records each delivered ControlEvent in order, ignoring the control and the cause.
	 */
	static class Recorder extends ControlTarget {
		final List<ControlEvent> events = new ArrayList<>();

		@Override
		public void action(Control control, ControlEvent event, Event cause) {
			events.add(event);
		}
	}

	private TestScreen platform;
	private Window window;
	private View content;
	private Button button;

	@Before
	public void setUp() throws Exception {
		platform = new TestScreen();
		window = platform.createWindow();
		window.makeKeyAndVisible();
		content = window.getRootViewController().getView();
		// At content (0,0), so window (10..100, 20..60) lies inside the button.
		button = new Button(Rect.create(0, 0, 100, 40));
		content.addSubview(button);
	}

	@After
	public void tearDown() {
		platform.dispose();
	}

	@Test
	public void targetsGetOnlyTheEventsTheyRegisteredFor() {
		Recorder both = new Recorder();
		Recorder upOnly = new Recorder();
		button.addTarget(both, ControlEvent.POINTER_DOWN, ControlEvent.POINTER_UP_INSIDE);
		button.addTarget(upOnly, ControlEvent.POINTER_UP_INSIDE);

		// Press and release both fall inside the button, so the first recorder gets down then up
		// inside.
		tap(window, 10, 30, 20, 30);

		assertEquals(Arrays.asList(ControlEvent.POINTER_DOWN, ControlEvent.POINTER_UP_INSIDE), both.events);
		assertEquals(Arrays.asList(ControlEvent.POINTER_UP_INSIDE), upOnly.events);
	}

	@Test
	public void releaseOutsideSendsUpOutside() {
		Recorder recorder = new Recorder();
		button.addTarget(recorder, ControlEvent.POINTER_UP_INSIDE, ControlEvent.POINTER_UP_OUTSIDE, ControlEvent.POINTER_DRAG_OUTSIDE);

		// (300,400) is well outside the 100x40 button: the move gives DRAG_OUTSIDE, the release
		// gives UP_OUTSIDE, and the highlight clears.
		tap(window, 10, 30, 300, 400);

		assertEquals(Arrays.asList(ControlEvent.POINTER_DRAG_OUTSIDE, ControlEvent.POINTER_UP_OUTSIDE), recorder.events);
		assertFalse(button.isHighlighted());
	}

	@Test
	public void disabledControlSendsNothing() {
		Recorder recorder = new Recorder();
		button.addTarget(recorder, ControlEvent.POINTER_DOWN, ControlEvent.POINTER_UP_INSIDE);
		// Disabling also adds DISABLED to the reported state.
		button.setEnabled(false);

		tap(window, 10, 30, 20, 30);

		assertTrue(recorder.events.isEmpty());
		assertTrue(button.getState().contains(ControlState.DISABLED));
	}

	@Test
	public void actionsWithoutATargetGoUpTheResponderChain() {
		final List<ControlEvent> received = new ArrayList<>();
		// The parent starts at content y = 100; the button moves into it at its origin, so window
		// y = 130 is content y = 110, which is parent y = 10, inside the button.
		View parent = new View(Rect.create(0, 100, 200, 100)) {
			@Override
			public void controlAction(Control sender, ControlEvent controlEvent, Event cause) {
				received.add(controlEvent);
			}
		};
		content.addSubview(parent);
		button.removeFromSuperview();
		parent.addSubview(button);
		// A null target sends the action to the responder chain, where the parent's controlAction
		// receives it.
		button.addTarget(null, ControlEvent.POINTER_UP_INSIDE);

		tap(window, 10, 130, 20, 130);

		assertEquals(Arrays.asList(ControlEvent.POINTER_UP_INSIDE), received);
	}
}
