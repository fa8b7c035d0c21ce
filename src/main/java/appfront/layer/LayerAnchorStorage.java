package appfront.layer;

import appfront.property.FloatValueStorage;
import appfront.property.PropertyObject;

/**
 * Float storage for a layer. Only the layer field changes; nothing is forwarded to a presentation
 * peer.
 */
class LayerAnchorStorage extends FloatValueStorage {
    @Override
    public float readValue(PropertyObject object) {
        return getAnchor((Layer)object);
    }

    @Override
    public void writeValue(PropertyObject object, float value) {
        setAnchor((Layer) object, value);
    }

    public float getAnchor(Layer layer) {
        return layer.contentsScale;
    }

    public void setAnchor(Layer layer, float value) {
        layer.contentsScale = value;
    }
}
