/*
 * Checks how a Button picks its title, title colour, image and background image for its current
 * ControlState. A state with no value of its own falls back: DISABLED uses NORMAL, and HIGHLIGHTED
 * plus SELECTED drops HIGHLIGHTED first. A colour set on a subclass appearance applies until the
 * button sets its own. Each test runs against a new TestScreen window.
 */
package appfront.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import appfront.graphics.Image;
import appfront.math.Color;
import appfront.math.Rect;

import java.util.EnumSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Titles, title colours and images by control state, from the button and from its appearance.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonTest {

	/**
	 * Color values, compared by equality with the title label's text colour.
	 */
	static final Color RED = Color.create(1, 0, 0);
	static final Color BLUE = Color.create(0, 0, 1);

	/** Its own class, so its appearance touches no other test. */
	static class StyledButton extends Button {
		/**
		 * The appearance of this subclass is changed in one test only, so the plain Button used
		 * elsewhere is unaffected.
		 */
		StyledButton() {
			super(Rect.create(0, 0, 100, 40));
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
	public void titleAndColourFollowTheState() {
		Button button = new Button(Rect.create(0, 0, 100, 40));
		button.setTitleForState("Start", ControlState.NORMAL);
		button.setTitleForState("Pressed", ControlState.HIGHLIGHTED);
		button.setTitleColorForState(RED, ControlState.NORMAL);
		button.setTitleColorForState(BLUE, ControlState.HIGHLIGHTED);
		assertEquals("Start", button.getTitleLabel().getText());
		assertEquals(RED, button.getTitleLabel().getTextColor());

		// Highlighting switches the title and colour to the HIGHLIGHTED values at once.
		button.setHighlighted(true);
		assertEquals("Pressed", button.getTitleLabel().getText());
		assertEquals(BLUE, button.getTitleLabel().getTextColor());

		// No value for DISABLED: the NORMAL one is used.
		button.setHighlighted(false);
		// DISABLED has no entries of its own, so the label shows the NORMAL title and colour
		// again.
		button.setEnabled(false);
		assertEquals("Start", button.getTitleLabel().getText());
		assertEquals(RED, button.getTitleLabel().getTextColor());
	}

	@Test
	public void imagesFollowTheStateThroughTheReducedState() {
		// Images are built with the Android graphics backend.
		platform.useAndroidGraphics();
		Image normal = new Image(20, 20, 2, false);
		Image selected = new Image(20, 20, 2, false);
		Image background = new Image(100, 40, 2, true);
		Button button = new Button(Rect.create(0, 0, 100, 40));
		button.setImageForState(normal, ControlState.NORMAL);
		button.setImageForState(selected, ControlState.SELECTED);
		button.setBackgroundImageForState(background, ControlState.NORMAL);
		// The image view's layer holds the chosen Image object itself, so sameness is checked.
		assertSame(normal, button.getImageView().getLayer().getContents());

		// Highlighted and selected has no image of its own: HIGHLIGHTED is dropped first, giving the SELECTED one.
		button.setSelected(true);
		// SELECTED plus HIGHLIGHTED has no image, so the SELECTED one is shown; the background
		// falls back to the NORMAL one.
		button.setHighlighted(true);
		assertSame(selected, button.getImageView().getLayer().getContents());
		assertSame(background, button.backgroundView().getLayer().getContents());
	}

	@Test
	public void appearanceColourAppliesUntilTheButtonSetsItsOwn() {
		// Set before the button exists, so the new button picks up BLUE.
		Button.getAppearanceOfSubclass(StyledButton.class).setTitleColorForState(BLUE, EnumSet.of(ControlState.NORMAL));
		StyledButton button = new StyledButton();
		assertEquals(BLUE, button.getTitleLabel().getTextColor());

		// The button's own value for NORMAL overrides the appearance.
		button.setTitleColorForState(RED, ControlState.NORMAL);
		assertEquals(RED, button.getTitleLabel().getTextColor());
	}
}
