/*
 * Stores a layer's masks-to-bounds flag for the property system; readValue and writeValue cast the
 * object to Layer, so any other object type throws ClassCastException.
 */
package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerMasksToBoundsStorage extends BooleanValueStorage {
    @Override
    public boolean readValue(PropertyObject object) {
        return isMasksToBounds((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, boolean value) {
        setMasksToBounds((Layer) object, value);
    }

    public boolean isMasksToBounds(Layer layer) {
        return layer.masksToBounds;
    }

    public void setMasksToBounds(Layer layer, boolean value) {
        layer.masksToBounds = value;


        // The layer field is written first, so it holds the value even while no presentation peer
        // exists.
        LayerProperties pl = layer.presentationPeer;
        if (pl != null) {
            // forward to the layer representation.
            pl.setMasksToBounds(value);
        }

    }
}
