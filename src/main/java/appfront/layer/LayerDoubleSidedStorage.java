/*
 * Stores whether a layer is double sided and mirrors each write to the presentation peer when one
 * is attached.
 */
package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerDoubleSidedStorage extends BooleanValueStorage {
    @Override
    public boolean readValue(PropertyObject object) {
        return isDoubleSided((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, boolean value) {
        setDoubleSided((Layer) object, value);
    }

    public boolean isDoubleSided(Layer layer) {
        return layer.doubleSided;
    }

    public void setDoubleSided(Layer layer, boolean value) {
        layer.doubleSided = value;

        LayerProperties pl = layer.presentationPeer;
        // A layer without a peer keeps the flag in its field only, and no layout is requested
        // here.
        if (pl != null) {
            // forward to the layer representation.
            pl.setDoubleSided(value);
        }
    }
}
