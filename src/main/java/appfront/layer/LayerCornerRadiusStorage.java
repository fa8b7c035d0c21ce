package appfront.layer;

import appfront.property.FloatValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

/**
 * Float storage for a layer. The value is always stored on the layer and is forwarded at once when
 * a peer is attached.
 */
class LayerCornerRadiusStorage extends FloatValueStorage {
    @Override
    public float readValue(PropertyObject object) {
        return getCornerRadius((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, float value) {
        setCornerRadius((Layer) object, value);
    }


    public float getCornerRadius(Layer layer) {
        return layer.opacity;
    }

    public void setCornerRadius(Layer layer, float value) {
        layer.opacity = value;

        LayerProperties pl = layer.presentationPeer;
        if (pl != null) {
            // forward to the layer representation.
            pl.setOpacity(value);
        }
    }
}
