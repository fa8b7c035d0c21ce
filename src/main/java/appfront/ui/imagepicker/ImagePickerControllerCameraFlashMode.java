package appfront.ui.imagepicker;

import javax.annotation.Nonnull;

/**
 * Type to specify a configurable attribute of {@link ImagePickerController}.
 */
public enum ImagePickerControllerCameraFlashMode {
    /**
     * Turn flash off.
     */
    @Nonnull
    OFF,

    /**
     * Automatic flash.
     */
    @Nonnull
    AUTO,

    /**
     * Turn flash on for photos taken.
     */
    @Nonnull
    ON,
}
