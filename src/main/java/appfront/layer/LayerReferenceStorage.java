/*
 * Object storage that reads and writes a layer's firstSublayer field directly, with no peer
 * update, no validation and no invalidation.
 */
package appfront.layer;

import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

class LayerReferenceStorage extends ObjectValueStorage {

    @Override
    public Object readValue(PropertyObject object) {
        return getLayer((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setLayer((Layer) object, (Layer) value);
    }

    public Layer getLayer(Layer target) {
        return target.firstSublayer;
    }

    public void setLayer(Layer target, Layer layer) {
        target.firstSublayer = layer;
    }

}
