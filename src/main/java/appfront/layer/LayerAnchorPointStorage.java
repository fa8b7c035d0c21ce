package appfront.layer;

import appfront.math.Point;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

/**
 * Point storage for a layer. The field is set first, and the point must be non-null whenever a
 * peer is attached.
 */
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
        return layer.perspectiveOrigin;
    }

    public void setAnchorPoint(Layer layer, Point point) {
        layer.perspectiveOrigin = point;

        LayerProperties pl = layer.presentationPeer;
        if (pl != null) {
            assert point != null;
            // forward to the layer representation.
            pl.setPerspectiveOrigin(point);
        }
    }
}
