/*
 * Holds a layer's opacity as a float and passes each new value straight to the presentation peer
 * when one exists.
 */
package appfront.layer;

import appfront.property.FloatValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerOpacityStorage extends FloatValueStorage {
    @Override
    public float readValue(PropertyObject object) {
        return getOpacity((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, float value) {
        setOpacity((Layer) object, value);
    }


    public float getOpacity(Layer layer) {
        return layer.opacity;
    }

    public void setOpacity(Layer layer, float value) {
        // The value is stored as given with no clamping, so an out-of-range opacity reaches the
        // peer unchanged.
        layer.opacity = value;

        LayerProperties pl = layer.presentationPeer;
        if (pl != null) {
            // forward to the layer representation.
            pl.setOpacity(value);
        }
    }
}
