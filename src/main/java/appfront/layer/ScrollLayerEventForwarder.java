/*
 * Relays touch callbacks from an InteractiveLayer peer to the delegates of the observed
 * ScrollLayer's model. Each callback resolves the model through ScrollLayer.getModelNonnull, calls
 * one matching delegate method if a delegate is set, and then commits the current AnimationContext
 * so changes the delegate made are applied. Only onTouchBegan writes layer state, copying the
 * peer's size point into both layers.
 */
package appfront.layer;

import appfront.math.Point;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.layer.InteractiveLayer;
import com.lanrotro.appfront.layer.TouchListener;

/**
 * An adapter to forward scroll events from the peer to the scroll delegates.
 *
 * <p>A reference to the {@code ScrollLayer} being observed is referenced
 * by the adapter.</p>
 *
 */
class ScrollLayerEventForwarder implements TouchListener {

    /**
     * May be a model or a presentation layer; the callbacks resolve its model before reaching any
     * delegate.
     */
    final ScrollLayer layer;

    /**
     * Initializes the adapter.
     *
     * @param layer the layer being observed
     */
    ScrollLayerEventForwarder(ScrollLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onTouchBegan() {
        // The new origin is read from the peer, so nothing is synced while no peer is attached.
        if (layer.presentationPeer != null) {
            ScrollLayer model = ScrollLayer.getModelNonnull(layer);
            // The chained assignment gives the model and the observed layer the same origin
            // object.
            model.scrollOrigin = layer.scrollOrigin = ((InteractiveLayer) layer.presentationPeer).getSizePoint();
            model.pageIndex = layer.pageIndex = AnimationContext.current().getGeneration();
            // Both cached bounds are cleared so neither layer keeps a value computed before this
            // update.
            layer.cachedBounds = null;
            model.cachedBounds = null;
            ScrollLayerDelegate delegate = model.scrollDelegate;

            if (delegate != null) {
               delegate.scrollLayerDidScroll(model);
               // Committing after the delegate returns applies any property changes the delegate
               // made.
               AnimationContext.current().commit();
            }
        }
    }

    @Override
    public void onTouchMoved() {
        ScrollLayerDelegate delegate = ScrollLayer.getModelNonnull(layer).scrollDelegate;

        if (delegate != null) {
           // Like the other callbacks, this passes the model rather than the observed layer to the
           // delegate.
           delegate.scrollLayerWillBeginDragging(ScrollLayer.getModelNonnull(layer));
           AnimationContext.current().commit();
        }
    }

    @Override
    public Point hitTest(Point velocity, Point adjustmentOffset) {
        ScrollLayer model = ScrollLayer.getModelNonnull(layer);
        ScrollLayerDecelerationDelegate decelDelegate = model.scrollDecelerationDelegate;

        if (decelDelegate != null) {
           Point offset = decelDelegate.scrollLayerWillEndDragging(model, velocity, adjustmentOffset);
           AnimationContext.current().commit();
           return offset;
        }

        // Without a deceleration delegate the caller gets null, meaning no adjusted offset was
        // supplied.
        return null;
    }

    @Override
    public void onDragEnded(boolean decelerate) {
        ScrollLayer model = ScrollLayer.getModelNonnull(layer);
        ScrollLayerDelegate delegate = model.scrollDelegate;

        if (delegate != null) {
           delegate.scrollLayerDidEndDragging(model, decelerate);
           AnimationContext.current().commit();
        }
    }

    @Override
    public void onTouchEnded() {
        ScrollLayer model = ScrollLayer.getModelNonnull(layer);
        ScrollLayerDelegate delegate = model.scrollDelegate;

        if (delegate != null) {
           delegate.scrollLayerWillBeginDecelerating(model);
           AnimationContext.current().commit();
        }
    }

    @Override
    public void onTouchCancelled() {
        ScrollLayer model = ScrollLayer.getModelNonnull(layer);
        ScrollLayerDelegate delegate = model.scrollDelegate;

        if (delegate != null) {
           delegate.scrollLayerDidEndDecelerating(model);
           AnimationContext.current().commit();
        }
    }
}
