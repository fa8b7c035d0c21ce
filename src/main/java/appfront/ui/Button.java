package appfront.ui;

import appfront.graphics.Image;
import appfront.layer.Gravity;
import appfront.math.Rect;
import appfront.property.PropertyChange;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A control that can display an image and a background image for each control state.
 * <p>
 * See ButtonBase for most properties.
 */
public class Button extends ButtonBase {
	//
	// Appearance
	//

	/**
	 * Returns a Button default appearance.
	 */
	public static Appearance getAppearance() {
		return defaultAppearance();
	}

	/**
	 * Returns a Button appearance when contained in the listed classes.
	 */
	public static Appearance getAppearanceWhenContainedIn(Class... containerClasses) {
		return appearanceWhenContainedIn(containerClasses);
	}

	//
	// View
	//

	/**
	 * Create a default button.
	 */
	public Button(@Nonnull Rect frame) {
		super(frame);
		setContentMode(Gravity.CENTER);

		// Place the background view below all other subviews.
		insertSubviewBelow(backgroundView(), null);
	}

	@Override
	public ImageView getImageView() {
		return super.getImageView();
	}

	//
	// ButtonBase
	//

	@Nonnull
	protected Rect backgroundRectForBounds(@Nonnull Rect bounds) {
		return bounds;
	}

	@Override @Nonnull
	Rect backgroundRect(Rect frame) {
		return backgroundRectForBounds(frame);
	}

	@Override
	boolean isAnimatedBackground() {
		return false;
	}

	//
	// Button
	//

	/**
	 * Current background image.
	 */
	@Nullable
	public Image currentBackgroundImage() {
		return backgroundImageForCurrentState();
	}

	/**
	 * Returns background image to use for state.
	 */
	@Nullable
	public Image getBackgroundImageForState(@Nonnull Set<ControlState> state) {
		return backgroundImageFor(state);
	}

	/**
	 * Sets the background image for the specified state.
	 */
	@Nonnull
	public PropertyChange setBackgroundImageForState(@Nullable Image backgroundImage, @Nonnull Collection<ControlState> state) {
		return putBackgroundImage(backgroundImage, state);
	}

	/**
	 * Sets the background image for the specified state.
	 */
	@Nonnull
	public PropertyChange setBackgroundImageForState(@Nullable Image backgroundImage, @Nonnull ControlState... state) {
		return putBackgroundImage(backgroundImage, state);
	}

	//
	// Standard appearance and class hierarchy
	//

	@Nonnull
	public static ButtonAppearance defaultAppearance() {
		return appearanceWhenContainedIn(null);
	}

	@Nonnull
	public static ButtonAppearance appearanceWhenContainedIn(@Nullable Class<? extends AppearanceContainer>... containerClasses) {
		return getAppearanceOfSubclassWhenContainedIn(Button.class, containerClasses);
	}

	@Nonnull
	public static ButtonAppearance getAppearanceOfSubclass(@Nonnull Class<? extends Button> targetClass) {
		return getAppearanceOfSubclassWhenContainedIn(targetClass, null);
	}

	@Nonnull
	public static ButtonAppearance getAppearanceOfSubclassWhenContainedIn(@Nonnull Class<? extends Button> targetClass, @Nullable Class<? extends AppearanceContainer>... containerClasses) {
		ButtonAppearance appearance = (ButtonAppearance)AppearanceRegistry.getInstance().find(targetClass, containerClasses);
		if (appearance == null) {
			appearance = new ButtonAppearance(targetClass, containerClasses);
			AppearanceRegistry.getInstance().register(targetClass, appearance);
		}
		return appearance;
	}
}
