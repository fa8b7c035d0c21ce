package appfront.layer;

import javax.annotation.Nonnull;

/**
 * <p> How a layer positions or scales its contents within its bounds.
 */
public enum Gravity {
	/**
	 * Center of the contents rectangle.
	 */
	@Nonnull CENTER,

	/**
	 * Top edge of the contents rectangle.
	 */
	@Nonnull TOP,

	/**
	 * Bottom edge of the contents rectangle.
	 */
	@Nonnull BOTTOM,

	/**
	 * Left edge of the contents rectangle.
	 */
	@Nonnull LEFT,

	/**
	 * Right edge of the contents rectangle.
	 */
	@Nonnull RIGHT,

	/**
	 * Top-left corner of the contents rectangle.
	 */
	@Nonnull TOP_LEFT,

	/**
	 * Top-right corner of the contents rectangle.
	 */
	@Nonnull TOP_RIGHT,

	/**
	 * Bottom-left corner of the contents rectangle.
	 */
	@Nonnull BOTTOM_LEFT,

	/**
	 * Bottom-right corner of the contents rectangle.
	 */
	@Nonnull BOTTOM_RIGHT,

	/**
	 * Resize the contents to fill the width and height of the bounds rectangle.
	 */
	@Nonnull RESIZE,

	/**
	 * Resize the contents to fit within the bounds rectangle, while
	 * preserving the aspect ratio of the contents when scaling.
	 */
	@Nonnull CONTAIN,

	/**
	 * Resize the contents to cover the bounds rectangle, while
	 * preserving the aspect ratio of the contents when scaling.
	 */
	@Nonnull COVER,
}
