package appfront.layer;

import appfront.graphics.Context2D;

import javax.annotation.Nonnull;

/**
 * <p> Protocol for layer delegates.
 *
 */
public class LayerDelegate {
    /**
	 * Hook to override the default display method.
	 * @param layer the sender
	 */
    public void displayLayer(@Nonnull Layer layer) {
    }

    /**
	 * Returns if the layer wants to draw content with a 2D context.
	 * @param layer the sender
	 * @return true if want to draw
	 */
    public boolean wantsDrawLayer(@Nonnull Layer layer) {
        // Defaults to false, so no 2D drawing happens unless a subclass overrides both this and
        // drawLayer.
        return false;
    }

    /**
	 * Draws the contents of the layer using a 2D canvas.
	 * @param layer the sender
	 * @param ctx the 2D context
	 */
    public void drawLayer(@Nonnull Layer layer, @Nonnull Context2D ctx) {
    }

    /**
	 * Signal that a layer is about to be laid out.
	 * @param layer the sender
	 */
    public void layerWillLayoutSublayers(@Nonnull Layer layer) {
    }

    /**
	 * Signal that a layer has been laid out.
	 * @param layer the sender
	 */
    public void layerDidLayoutSublayers(@Nonnull Layer layer) {
    }

    /**
	 * Signal that the layout of {@code layer} has been invalidated.
	 * @param layer the sender
	 */
    public void layerDidInvalidateLayout(@Nonnull Layer layer) {
    }

    /**
	 * Access to the minimum width of a layer.
	 * @param layer the sender
	 * @param proposedHeight the proposed height
	 * @return the value
	 */
    public float minimumWidthOfLayer(@Nonnull Layer layer, float proposedHeight) {
        // -1 means the delegate gives no answer. Every sizing and baseline default here returns
        // it, so an override should return -1 for cases it does not handle rather than 0, which is
        // a real size.
        return -1.f;
    }

    /**
	 * Access to the minimum height of a layer.
	 * @param layer the sender
	 * @param proposedWidth the proposed width
	 * @return the value
	 */
    public float minimumHeightOfLayer(@Nonnull Layer layer, float proposedWidth) {
        return -1.f;
    }

    /**
	 * Access to the preferred width of a layer.
	 * @param layer the sender
	 * @param proposedHeight the proposed height
	 * @return the value
	 */
    public float preferredWidthOfLayer(@Nonnull Layer layer, float proposedHeight) {
        return -1.f;
    }

    /**
	 * Access to the preferred height of a layer.
	 * @param layer the sender
	 * @param proposedWidth the proposed width
	 * @return the value
	 */
    public float preferredHeightOfLayer(@Nonnull Layer layer, float proposedWidth) {
        return -1.f;
    }

    /**
	 * Access to the maximum width of a layer.
	 * @param layer the sender
	 * @param proposedHeight the proposed height
	 * @return the value
	 */
    public float maximumWidthOfLayer(@Nonnull Layer layer, float proposedHeight) {
        return -1.f;
    }

    /**
	 * Access to the maximum height of a layer.
	 * @param layer the sender
	 * @param proposedWidth the proposed width
	 * @return the value
	 */
    public float maximumHeightOfLayer(@Nonnull Layer layer, float proposedWidth) {
        return -1.f;
    }

    /**
	 * Access to the layer's baseline.
	 * @param layer the sender
	 * @param proposedWidth the suggested width
	 * @param proposedHeight the suggested height
	 * @return the value
	 */
    public float baselineOfLayer(@Nonnull Layer layer, float proposedWidth, float proposedHeight) {
        // Baseline -1 pairs with layerHasBaseline returning false, so override the two together.
        return -1.f;
    }

    /**
	 * Returns if a layer has baseline alignment support.
	 * @param layer the sender
	 * @return the value
	 */
    public boolean layerHasBaseline(@Nonnull Layer layer) {
        // Keep this consistent with baselineOfLayer: true only when that method returns a real
        // value.
        return false;
    }
}
