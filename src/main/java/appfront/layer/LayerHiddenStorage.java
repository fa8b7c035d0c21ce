/*
 * Tracks a layer's hidden flag in the model and copies each change to the presentation peer, if
 * present.
 */
package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerHiddenStorage extends BooleanValueStorage {
    @Override
    public boolean readValue(PropertyObject object) {
        return isHidden((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, boolean value) {
        setHidden((Layer) object, value);
    }

    public boolean isHidden(Layer layer) {
        return layer.hidden;
    }

    public void setHidden(Layer layer, boolean value) {
        layer.hidden = value;

        // The peer is read once into a local, so the null check and the call use the same
        // reference.
        LayerProperties pl = layer.presentationPeer;
        if (pl != null) {
            // forward to the layer representation.
            pl.setHidden(value);
        }
    }
}
