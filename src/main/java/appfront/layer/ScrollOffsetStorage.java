/*
 * Object storage for a ScrollLayer's scroll origin. A write goes to the peer when there is one,
 * and the origin the peer reports back is stored on both the layer and its model. Animation reads
 * refresh the origin from the presentation peer at most once per animation generation, and
 * pageIndex records the generation of the last refresh.
 */
package appfront.layer;

import appfront.math.Point;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.layer.InteractiveLayer;

class ScrollOffsetStorage extends ObjectValueStorage {

    @Override
    public Object getAnimationValue(final PropertyObject object) {
        return getOffsetAnimationValue((ScrollLayer) object);
    }

    @Override
    public boolean hasAnimationValue(final PropertyObject object) {
        return hasOffsetAnimation((ScrollLayer) object);
    }

    @Override
    public Object readValue(final PropertyObject object) {
        return getOffset((ScrollLayer) object);
    }

    @Override
    public void writeValue(final PropertyObject object, final Object value) {
        setOffset((ScrollLayer) object, (Point) value);
    }


    public Point getOffset(final ScrollLayer target) {
        return target.scrollOrigin;
    }

    public void setOffset(final ScrollLayer target, final Point value) {
        final InteractiveLayer peer = (InteractiveLayer) target.presentationPeer;
        if (peer != null) {
            peer.setOriginPoint(value);

            final ScrollLayer model = ScrollLayer.getModelNonnull(target);
            // The stored origin is the point the peer reports back after the set, not the value
            // passed in, so the peer's own limits win. Model and layer are then stamped with the
            // current generation so the next animation read in that generation skips the peer
            // query.
            model.scrollOrigin = target.scrollOrigin = peer.getSizePoint();
            model.pageIndex = target.pageIndex =
                    AnimationContext.current().getGeneration();

            target.cachedBounds = null;
            model.cachedBounds = null;
        } else {
            target.scrollOrigin = value;
            target.pageIndex = AnimationContext.current().getGeneration();
            target.cachedBounds = null;
        }
    }


    public boolean hasOffsetAnimation(final ScrollLayer target) {
        // Always true, so every animation read goes through getOffsetAnimationValue.
        return true;
    }

    public Point getOffsetAnimationValue(final ScrollLayer target) {
        final int generation = AnimationContext.current().getGeneration();
        // Example: if pageIndex is 4 and the current generation is 5, pageIndex becomes 5 and the
        // origin is read from the presentation peer. A second call in generation 5 returns the
        // stored origin unchanged. With no peer the stored origin is kept.
        if (target.pageIndex != generation) {
            target.pageIndex = generation;

            final ScrollLayer presentation = ScrollLayer.getPresentation(target);
            assert presentation != null;

            final InteractiveLayer peer = (InteractiveLayer) presentation.presentationPeer;
            if (peer != null) {
                target.scrollOrigin = peer.getSizePoint();
            }
        }

        return target.scrollOrigin;
    }

}
