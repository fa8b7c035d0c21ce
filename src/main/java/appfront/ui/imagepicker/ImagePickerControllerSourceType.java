package appfront.ui.imagepicker;

import javax.annotation.Nonnull;

/**
 * Type to specify a configurable attribute of {@link ImagePickerController}.
 */
public enum ImagePickerControllerSourceType {

    /**
     * Allow the user to choose an existing photo or video from the library.
     */
    @Nonnull
    PHOTO_LIBRARY,

    /**
     * Display a user interface for capturing camera images and video.
     */
    @Nonnull
    CAMERA,

    /**
     * Allow the user to choose an existing photo or video from the saved photos album.
     */
    @Nonnull
    SAVED_PHOTOS_ALBUM
}
