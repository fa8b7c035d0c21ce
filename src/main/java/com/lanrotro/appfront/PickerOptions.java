/*
 * Public, mutable fields a caller sets before passing the object to ImagePicker.pick. The defaults
 * are the rear camera, auto flash, the photo library as source, the temporary store as
 * destination, photos, a maxSize of 600, medium quality and no crop rectangle.
 */
package com.lanrotro.appfront;

import appfront.math.Rect;
import appfront.ui.imagepicker.ImagePickerControllerCameraDevice;
import appfront.ui.imagepicker.ImagePickerControllerCameraFlashMode;
import appfront.ui.imagepicker.ImagePickerControllerDestinationType;
import appfront.ui.imagepicker.ImagePickerControllerMediaType;
import appfront.ui.imagepicker.ImagePickerControllerQualityType;
import appfront.ui.imagepicker.ImagePickerControllerSourceType;

import javax.annotation.Nonnull;

/**
 * Options that control the behavior of a pick.
 */
public class PickerOptions {
    @Nonnull
    public ImagePickerControllerCameraDevice cameraDevice = ImagePickerControllerCameraDevice.REAR;
    @Nonnull
    public ImagePickerControllerCameraFlashMode flashMode = ImagePickerControllerCameraFlashMode.AUTO;
    @Nonnull
    public ImagePickerControllerSourceType sourceType = ImagePickerControllerSourceType.PHOTO_LIBRARY;
    @Nonnull
    public ImagePickerControllerDestinationType destinationType = ImagePickerControllerDestinationType.TEMPORARY_STORE;
    @Nonnull
    public ImagePickerControllerMediaType mediaType = ImagePickerControllerMediaType.PHOTO;
    public double maxSize = 600;
    @Nonnull
    public ImagePickerControllerQualityType quality = ImagePickerControllerQualityType.MEDIUM;
    public Rect cropRect;
}
