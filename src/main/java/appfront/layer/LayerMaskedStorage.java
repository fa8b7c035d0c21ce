package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

/**
 * Boolean storage for a layer. The flag is always kept on the layer and is forwarded at once when
 * a peer is attached.
 */
class LayerMaskedStorage extends BooleanValueStorage {
    @Override
    public boolean readValue(PropertyObject object) {
        return isMasked((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, boolean value) {
        setMasked((Layer) object, value);
    }

    public boolean isMasked(Layer layer) {
        return layer.preserve3d;
    }

    public void setMasked(Layer layer, boolean value) {
        layer.preserve3d = value;

        LayerProperties pl = layer.presentationPeer;
        if (pl != null) {
            // forward to the layer representation.
            pl.setPreserve3d(value);
        }
    }
}
