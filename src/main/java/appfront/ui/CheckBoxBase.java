package appfront.ui;

import appfront.graphics.Image;
import appfront.math.Rect;
import appfront.property.PropertyChange;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A button that shows a check image for its state when it has one (set with
 * {@link #setCheckImageForState}, or the subclass's fallback for SELECTED states), and the button
 * image otherwise. Subclasses toggle the selection themselves.
 */
public abstract class CheckBoxBase extends ButtonBase {

	@Nullable
	private Map<Set<ControlState>, Image> checkImages;

	CheckBoxBase(@Nonnull Rect frame) {
		super(frame);
	}

	@Nonnull
	@Override
	Rect backgroundRect(Rect frame) {
		return frame;
	}

	@Override
	boolean isAnimatedBackground() {
		return true;
	}

	/**
	 * Check image for the given state, or null when none is set for it or for a reduced state.
	 */
	@Nullable
	public Image getCheckImageForState(@Nonnull Set<ControlState> state) {
		Map<Set<ControlState>, Image> checkImages = this.checkImages;
		return checkImages == null ? null : findForStates(state, checkImages);
	}

	@Nonnull
	public PropertyChange setCheckImageForState(@Nullable Image checkImage, @Nonnull Set<ControlState> state) {
		checkImages = putForStates(checkImage, state, checkImages);
		return updateContent();
	}

	/**
	 * The check image for the state. Subclasses add their default for SELECTED states.
	 */
	@Nullable
	Image getStateImage(Set<ControlState> state) {
		return getCheckImageForState(state);
	}

	@Nullable
	@Override
	Image imageForCurrentState() {
		Set<ControlState> state = getState();
		Image image = getStateImage(state);
		return image == null ? getImageForState(state) : image;
	}
}
