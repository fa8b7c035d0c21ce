/*
 * Object storage for a layer's size. A write replaces the size, clears the cached bounds and frame
 * built from it, and then either sends the size to the presentation peer or, on a model with no
 * peer, schedules a layout.
 */
package appfront.layer;

import appfront.math.Size;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.LayerProperties;

class LayerSizeStorage extends ObjectValueStorage {


    @Override
    public Object readValue(final PropertyObject object) {
        return getSize((Layer) object);
    }


    @Override
    public void writeValue(final PropertyObject object, final Object value) {
        setSize((Layer) object, (Size) value);
    }


    public Size getSize(final Layer target) {
        return target.size;
    }


    public void setSize(final Layer target, final Size value) {
        assert value != null;

        target.size = value;
        // The cached bounds and frame are cleared so the next read recomputes them from the new
        // size.
        target.cachedBounds = null;
        target.cachedFrame = null;

        LayerProperties peer = target.presentationPeer;
        if (peer != null) {
            peer.setSize(value);
        } else if (target.isModel()) {
            target.animatingLayout = false;
            target.setNeedsLayout();
        }
    }

}
