package appfront.layer;

import javax.annotation.Nonnull;

/**
 * <p> Filter constants used to specify how a layer's contents are scaled.
 */
public enum ScalingFilter {
	/**
	 * The scaling filter is chosen automatically.
	 */
	@Nonnull AUTO,

	/**
	 * Scaling that keeps edges crisp.
	 */
	@Nonnull CRISP_EDGES,

	/**
	 * Scaling that keeps pixels visible.
	 */
	@Nonnull PIXELATED,
}
