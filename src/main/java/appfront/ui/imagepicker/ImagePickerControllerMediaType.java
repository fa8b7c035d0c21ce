package appfront.ui.imagepicker;

import javax.annotation.Nonnull;

/**
 * Specifies an image type that a user can select from a source type.
 */
public enum ImagePickerControllerMediaType {
    /**
     * A static image (such as produced by photography).
     */
    @Nonnull
    PHOTO,

    /**
     * A time-based series of images recorded from the device camera (such as using
     * {@link ImagePickerControllerSourceType#CAMERA} source type.)
     */
    @Nonnull
    VIDEO
}
