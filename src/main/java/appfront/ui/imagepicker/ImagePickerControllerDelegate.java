/*
 * Receives a picker's outcome. The finish call carries a result holding the picked URI. The cancel
 * call carries a reason: a CancellationException when no URI came back, or the failure's
 * Throwable.
 */
package appfront.ui.imagepicker;

import javax.annotation.Nonnull;

/**
 * A delegate for {@link ImagePickerController}
 */
public abstract class ImagePickerControllerDelegate {
    public abstract void imagePickerControllerDidFinishPickingMedia(
            @Nonnull ImagePickerController imagePicker, @Nonnull ImagePickerControllerResult result);

    public abstract void imagePickerControllerDidCancel(
            @Nonnull ImagePickerController imagePicker, @Nonnull Throwable reason);
}
