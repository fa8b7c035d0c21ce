/*
 * Reads and writes a layer's contents scale as a plain float field.
 */
package appfront.layer;

import appfront.property.FloatValueStorage;
import appfront.property.PropertyObject;

class LayerContentsScaleStorage extends FloatValueStorage {
    @Override
    public float readValue(PropertyObject object) {
        return getContentsScale((Layer)object);
    }

    @Override
    public void writeValue(PropertyObject object, float value) {
        setContentsScale((Layer) object, value);
    }

    public float getContentsScale(Layer layer) {
        return layer.contentsScale;
    }

    public void setContentsScale(Layer layer, float value) {
        // Only the field changes here: a write is followed by no peer call and no layout request.
        layer.contentsScale = value;
    }
}
