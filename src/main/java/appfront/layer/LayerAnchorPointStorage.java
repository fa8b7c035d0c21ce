/*
 * Stores a layer's anchor point in the model field, drops the cached frame, and mirrors the point
 * to the presentation peer when one is attached.
 */
package appfront.layer;

import appfront.math.Point;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerAnchorPointStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getAnchorPoint((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setAnchorPoint((Layer) object, (Point) value);
    }

    public Point getAnchorPoint(Layer layer) {
        return layer.anchorPoint;
    }

    public void setAnchorPoint(Layer layer, Point point) {
        layer.anchorPoint = point;
        // Cleared so that a frame cached before this change is not reused after the anchor point
        // moves.
        layer.cachedFrame = null;

        LayerProperties pl = layer.presentationPeer;
        if (pl != null) {
            // A peer is handed only non-null points, which the assert enforces when assertions are
            // enabled.
            assert point != null;
            // forward to the layer representation.
            pl.setAnchorPoint(point);
        }
    }
}
