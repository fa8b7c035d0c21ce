package appfront.ui.imagepicker;

import javax.annotation.Nonnull;

/**
 * Type to specify a configurable attribute of {@link ImagePickerController}.
 */
public enum ImagePickerControllerDestinationType {
    /**
     * Return file as temporary URL.
     */
    @Nonnull
    TEMPORARY_STORE,

    /**
     * Return file as photo library asset.
     */
    @Nonnull
    PHOTO_LIBRARY
}
