package appfront.ui;

import appfront.executor.Done;
import appfront.graphics.Image;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shows the activity image once its prefetch has finished.
 */
class ImagePrefetchDone extends Done<Image> {

    final ActivityIndicatorView view;

    ImagePrefetchDone(ActivityIndicatorView view) {
        this.view = view;
    }

    @Override
    public void didSuccess(Image image) {
        view.updateLayer();
    }

    @Override
    public void didFail(Throwable e) {
        // The indicator stays empty.
        Logger.getLogger("View").log(Level.WARNING, "Image loading failed", e);
    }
}
