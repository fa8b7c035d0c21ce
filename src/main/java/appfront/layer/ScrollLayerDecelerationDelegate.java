package appfront.layer;

import appfront.math.Point;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p> Scroll layer deceleration delegate.
 *
 */
public class ScrollLayerDecelerationDelegate {
	/**
	 * Notification method for the end of scroll gestures.
	 * @param layer the object
	 * @param velocity the current velocity
	 * @param targetOrigin the targeted origin
	 * @return the adjusted origin or null if ignored
	 */
	@Nullable
	public Point scrollLayerWillEndDragging(
		@Nonnull
		ScrollLayer layer,
		@Nonnull
		Point velocity,
		@Nonnull
		Point targetOrigin
	) {
		// Null keeps the computed target origin. Return a Point to replace it.
		return null;
	}
}
