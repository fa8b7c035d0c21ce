/*
 * Callback for an image load made for a view. On success it asks the view for a new layout without
 * using the image itself. On failure it logs a warning with the exception under the "View" logger.
 */
package appfront.ui;

import appfront.executor.Done;
import appfront.graphics.Image;

import java.util.logging.Level;
import java.util.logging.Logger;

class ViewImageLoadCallback extends Done {

    final View view;

    ViewImageLoadCallback(View view) {
        this.view = view;
    }

    @Override
    public void didSuccess(Object result) {
        // The result is cast to Image, so any other result type throws ClassCastException.
        onImageLoaded((Image) result);
    }

    public void onImageLoaded(Image image) {
        view.setNeedsLayout();
    }

    @Override
    public void didFail(Throwable e) {
        Logger.getLogger("View").log(Level.WARNING, "Image loading failed", e);
    }
}
