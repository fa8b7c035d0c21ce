/*
 * Centres the view's container layer, at the view's frame size, inside the view's bounds and
 * returns the resulting frame change.
 */
package appfront.ui;

import appfront.layout.LayoutContainer;
import appfront.layout.LayoutManager;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.property.PropertyChange;

/**
 * Centres the indicator's one-frame container in the view's bounds.
 */
class ActivityIndicatorLayoutManager extends LayoutManager {

    final ActivityIndicatorView view;

    ActivityIndicatorLayoutManager(ActivityIndicatorView view) {
        this.view = view;
    }

    @Override
    public PropertyChange layoutComponentsOfContainer(LayoutContainer container) {
        Rect bounds = view.getBounds();
        Size frameSize = view.getFrameSize();
        // The container argument is ignored. For a bounds width of 100 and a frame width of 40, x
        // is bounds.x() + 30; a frame wider than the bounds gives a negative offset, so it
        // overflows evenly on both sides.
        return view.containerLayer.setFrame(Rect.create(
                bounds.x() + Math.round((bounds.width() - frameSize.width()) / 2),
                bounds.y() + Math.round((bounds.height() - frameSize.height()) / 2),
                frameSize));
    }
}
