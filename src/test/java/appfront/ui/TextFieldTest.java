/*
 * Calls a TextFieldEditingListener's callbacks directly, as the text layer would, and records what
 * a text field reports to its delegate and to control-event targets. Ending with the return key is
 * reported as EDITING_DID_END_ON_EXIT and otherwise as EDITING_DID_END. Without a delegate every
 * insertion is allowed; with RecordingDelegate, text containing "/" is refused.
 */
package appfront.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appfront.math.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Text field editing callbacks as the text layer reports them, and the return key.
 */
@RunWith(RobolectricTestRunner.class)
public class TextFieldTest {

	static class RecordingDelegate extends TextFieldDelegate {
		final List<String> calls = new ArrayList<>();

		@Override
		public void textFieldDidBeginEditing(TextField textField) {
			calls.add("begin");
		}

		@Override
		public void textFieldDidEndEditing(TextField textField) {
			calls.add("end");
		}

		@Override
		public boolean textFieldShouldChangeCharacters(TextField textField, int position, int count, String newText) {
			// Refuses any change whose new text contains a slash and accepts all others.
			return !newText.contains("/");
		}
	}

	private TestScreen platform;

	@Before
	public void setUp() throws Exception {
		platform = new TestScreen();
		platform.createWindow();
	}

	@After
	public void tearDown() {
		platform.dispose();
	}

	@Test
	public void returnKeyEndsEditingOnExit() {
		TextField field = new TextField(Rect.create(0, 0, 200, 30), "name");
		RecordingDelegate delegate = new RecordingDelegate();
		field.setDelegate(delegate);
		ControlTest.Recorder recorder = new ControlTest.Recorder();
		field.addTarget(recorder, ControlEvent.EDITING_DID_BEGIN, ControlEvent.EDITING_DID_END, ControlEvent.EDITING_DID_END_ON_EXIT);
		// Wraps the field; the test drives it by hand in place of the text layer.
		TextFieldEditingListener listener = new TextFieldEditingListener(field);

		listener.onBeginEditing(true);
		// Beginning is reported to both the delegate, as "begin", and the target, as
		// EDITING_DID_BEGIN.
		assertTrue(field.isEditing());
		// The return key ends editing as accepted.
		listener.onEndEditing(true, true);
		assertFalse(field.isEditing());
		assertEquals(Arrays.asList("begin", "end"), delegate.calls);
		// The accepted return-key end is reported as EDITING_DID_END_ON_EXIT alone, with no
		// separate EDITING_DID_END.
		assertEquals(Arrays.asList(ControlEvent.EDITING_DID_BEGIN, ControlEvent.EDITING_DID_END_ON_EXIT), recorder.events);
	}

	@Test
	public void endWithoutReturnKeyIsPlainEnd() {
		TextField field = new TextField(Rect.create(0, 0, 200, 30), "name");
		ControlTest.Recorder recorder = new ControlTest.Recorder();
		field.addTarget(recorder, ControlEvent.EDITING_DID_END, ControlEvent.EDITING_DID_END_ON_EXIT);

		// With false as the second argument, the end is reported as plain EDITING_DID_END.
		new TextFieldEditingListener(field).onEndEditing(true, false);
		assertEquals(Arrays.asList(ControlEvent.EDITING_DID_END), recorder.events);
	}

	@Test
	public void delegateDecidesInsertions() {
		TextField field = new TextField(Rect.create(0, 0, 200, 30), "name");
		TextFieldEditingListener listener = new TextFieldEditingListener(field);
		// With no delegate, even text containing a slash is accepted.
		assertTrue(listener.onInsertText(0, 0, "a/b"));

		field.setDelegate(new RecordingDelegate());
		// Once the delegate is set, its slash rule decides: "a/b" is refused and "ab" accepted.
		assertFalse(listener.onInsertText(0, 0, "a/b"));
		assertTrue(listener.onInsertText(0, 0, "ab"));
	}
}
