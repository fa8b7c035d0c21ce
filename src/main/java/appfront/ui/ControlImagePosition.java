package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Position of image relative to a control's label.
 */
public enum ControlImagePosition {
	/**
	 * Neither title or image is drawn.
	 */
	@Nonnull NONE,

	/**
	 * Only the image (if set) is drawn.
	 */
	@Nonnull ONLY,

	/**
	 * The image (if set) is drawn left of the title.
	 */
	@Nonnull LEFT,

	/**
	 * The image (if set) is drawn right of the title.
	 */
	@Nonnull RIGHT,

	/**
	 * The image (if set) is drawn below the title.
	 */
	@Nonnull BELOW,

	/**
	 * The image (if set) is drawn above the title.
	 */
	@Nonnull ABOVE,

	/**
	 * The image (if set) overlaps the title.
	 */
	@Nonnull OVERLAP,
}
