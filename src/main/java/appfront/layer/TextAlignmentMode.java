package appfront.layer;

import javax.annotation.Nonnull;

/**
 * <p> Text rendering attribute constants.
 *
 */
public enum TextAlignmentMode {
	/**
	 * Natural text alignment.
	 */
	@Nonnull NATURAL,

	/**
	 * Left aligned text.
	 */
	@Nonnull LEFT,

	/**
	 * Right aligned text.
	 */
	@Nonnull RIGHT,

	/**
	 * Center aligned text.
	 */
	@Nonnull CENTER,

	/**
	 * Justified text
	 */
	@Nonnull JUSTIFIED,
}
