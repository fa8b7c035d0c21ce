package appfront.layer;

import javax.annotation.Nonnull;

/**
 * Scroll layer delegate.
 */
public class ScrollLayerDelegate {
    /**
     * Notification method indicating the layer scrolled.
	 * @param scrollLayer the object
	 */
    public void scrollLayerDidScroll(@Nonnull ScrollLayer scrollLayer) {
    }

    /**
     * Notification method indicating a scroll gesture starting.
	 * @param scrollLayer the object
	 */
    public void scrollLayerWillBeginDragging(@Nonnull ScrollLayer scrollLayer) {
    }

    /**
     * Notification method indicating a scroll gesture finished.
	 * @param scrollLayer the object
	 * @param decelerate indicates if deceleration will occur
	 */
    public void scrollLayerDidEndDragging(@Nonnull ScrollLayer scrollLayer, boolean decelerate) {
    }

    /**
     * Notification method indicating a deceleration starting.
	 * @param scrollLayer the object
	 */
    public void scrollLayerWillBeginDecelerating(@Nonnull ScrollLayer scrollLayer) {
    }

    /**
     * Notification method indicating a deceleration finished.
	 * @param scrollLayer the object
	 */
    public void scrollLayerDidEndDecelerating(@Nonnull ScrollLayer scrollLayer) {
    }
}
