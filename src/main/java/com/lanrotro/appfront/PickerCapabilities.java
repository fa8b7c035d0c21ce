package com.lanrotro.appfront;

import appfront.ui.imagepicker.ImagePickerControllerCameraDevice;
import appfront.ui.imagepicker.ImagePickerControllerMediaType;
import appfront.ui.imagepicker.ImagePickerControllerSourceType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Cached description of what an ImagePicker can do as currently configured.
 */
public class PickerCapabilities {
    /**
     * Media types that each source can supply. Like the other collections here, it starts empty
     * and is filled by ImagePicker.createCapabilities.
     */
    @Nonnull public final Map<ImagePickerControllerSourceType, Set<ImagePickerControllerMediaType>> mediaTypesBySource
            = new HashMap<>();
    @Nonnull public final Map<ImagePickerControllerCameraDevice, Set<ImagePickerControllerMediaType>> mediaTypesByCamera
            = new HashMap<>();
    /**
     * Cameras that have a flash. The fields are final, so holders mutate these collections rather
     * than replace them. An empty set means no camera with a flash is reported.
     */
    @Nonnull public final Set<ImagePickerControllerCameraDevice> camerasWithFlash
            = Preconditions.checkNotNull(EnumSet.noneOf(ImagePickerControllerCameraDevice.class));
}
