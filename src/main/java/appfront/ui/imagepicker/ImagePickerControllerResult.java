package appfront.ui.imagepicker;

import java.net.URI;

import javax.annotation.Nonnull;

/**
 * Result of user picking media using {@link ImagePickerController}
 */
public class ImagePickerControllerResult {
	@Nonnull
	private URI uri;

	/**
	 * Package-private, so results are built only by the completion code, which never passes a null
	 * URI.
	 */
	ImagePickerControllerResult(@Nonnull URI uri) {
		this.uri = uri;
	}

	/**
	 * The URI of the file.
	 */
	@Nonnull
	public URI getUri() {
		return uri;
	}
}
