package appfront.ui;

import appfront.math.Size;

import javax.annotation.Nonnull;

/**
 * The device-pixel grid of a screen scale: places coordinates and sizes on whole pixels.
 */
class PixelGrid {

	private final float scale;

	PixelGrid(float scale) {
		this.scale = scale;
	}

	/**
	 * Rounds a coordinate to the nearest pixel. At scale 2, 10.3 gives 10.5.
	 */
	float snap(float value) {
		return Math.round(value * scale) / scale;
	}

	/**
	 * Rounds a measured size up to whole pixels, so the content it measures is not cut.
	 */
	@Nonnull
	Size adjust(@Nonnull Size size) {
		return Size.create((float) Math.ceil(size.width() * scale) / scale, (float) Math.ceil(size.height() * scale) / scale);
	}
}
