/*
 * Stores a layer's preserve3d flag and forwards each write to the presentation peer when the layer
 * has one.
 */
package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerPreserve3dStorage extends BooleanValueStorage {
    @Override
    public boolean readValue(PropertyObject object) {
        return isPreserve3d((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, boolean value) {
        setPreserve3d((Layer) object, value);
    }

    public boolean isPreserve3d(Layer layer) {
        return layer.preserve3d;
    }

    public void setPreserve3d(Layer layer, boolean value) {
        layer.preserve3d = value;

        LayerProperties pl = layer.presentationPeer;
        // Without a peer the flag is only recorded; no layout request or other side effect
        // follows.
        if (pl != null) {
            // forward to the layer representation.
            pl.setPreserve3d(value);
        }
    }
}
