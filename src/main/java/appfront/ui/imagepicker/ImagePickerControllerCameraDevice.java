package appfront.ui.imagepicker;

import javax.annotation.Nonnull;

/**
 * Type to specify a configurable attribute of {@link ImagePickerController}.
 */
public enum ImagePickerControllerCameraDevice {
    /**
     * Camera device located on the back of the device.
     */
    @Nonnull
    REAR,

    /**
     * Camera device located on the front of the device.
     */
    @Nonnull
    FRONT
}
