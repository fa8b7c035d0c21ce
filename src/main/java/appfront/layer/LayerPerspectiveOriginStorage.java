/*
 * Stores a layer's perspective origin point and forwards each write to the presentation peer when
 * one is attached.
 */
package appfront.layer;

import appfront.math.Point;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerPerspectiveOriginStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getPerspectiveOrigin((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setPerspectiveOrigin((Layer) object, (Point) value);
    }

    public Point getPerspectiveOrigin(Layer layer) {
        return layer.perspectiveOrigin;
    }

    public void setPerspectiveOrigin(Layer layer, Point point) {
        // No cached frame is cleared here, unlike the anchor point setter; only the field and the
        // peer change.
        layer.perspectiveOrigin = point;

        LayerProperties pl = layer.presentationPeer;
        if (pl != null) {
            // With a peer present the point must be non-null, as the assert checks when assertions
            // are enabled.
            assert point != null;
            // forward to the layer representation.
            pl.setPerspectiveOrigin(point);
        }
    }
}
