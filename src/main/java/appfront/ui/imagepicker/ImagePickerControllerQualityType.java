package appfront.ui.imagepicker;

import javax.annotation.Nonnull;

/**
 * Type to specify a configurable attribute of {@link ImagePickerController}.
 */
public enum ImagePickerControllerQualityType {

    /**
     * The device or platform's highest quality setting.
     */
    @Nonnull
    HIGH,

    /**
     * Declared between HIGH and LOW; reordering the constants changes their ordinals.
     */
    @Nonnull
    MEDIUM,

    @Nonnull
    LOW
}
