/*
 * Holds a layer's transform and forwards each write to the presentation peer when one is attached.
 */
package appfront.layer;

import appfront.math.Transform;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerTransformStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getTransform((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setTransform((Layer) object, (Transform) value);
    }

    public Transform getTransform(Layer layer) {
        return layer.transform;
    }

    public void setTransform(Layer layer, Transform transform) {
        // No cached frame is cleared here, in contrast to the anchor point setter.
        layer.transform = transform;

        LayerProperties pl = layer.presentationPeer;
        if (pl != null) {
            // When a peer exists the transform must be non-null, which the assert checks if
            // assertions are on.
            assert transform != null;
            // forward to the layer representation.
            pl.setTransform(transform);
        }
    }
}
