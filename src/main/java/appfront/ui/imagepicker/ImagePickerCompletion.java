/*
 * Reports the outcome of a pick request after dismissing the controller without animation. A
 * non-null URI becomes a finish call with a result, a null URI becomes a cancel with a new
 * CancellationException, and a failure becomes a cancel with its Throwable. With no delegate, only
 * the dismissal happens.
 */
package appfront.ui.imagepicker;

import appfront.executor.Done;

import java.net.URI;
import java.util.concurrent.CancellationException;

class ImagePickerCompletion extends Done<URI> {
    final ImagePickerController controller;
    private final ImagePickerControllerDelegate delegate;

    ImagePickerCompletion(ImagePickerController controller, ImagePickerControllerDelegate delegate) {
        this.controller = controller;
        this.delegate = delegate;
    }

    @Override
    public void didSuccess(URI result) {
        deliverResult(result);
    }

    public void deliverResult(URI uri) {
        // Dismissal comes before any delegate call, so the delegate always sees the picker already
        // dismissed.
        controller.dismissModalViewController(false);
        if (delegate != null) {
            if (uri != null) {
                ImagePickerControllerResult result = new ImagePickerControllerResult(uri);
                delegate.imagePickerControllerDidFinishPickingMedia(controller, result);
            } else {
                delegate.imagePickerControllerDidCancel(controller, new CancellationException());
            }
        }
    }

    @Override
    public void didFail(Throwable t) {
        controller.dismissModalViewController(false);
        if (delegate != null) {
            delegate.imagePickerControllerDidCancel(controller, t);
        }
    }
}
