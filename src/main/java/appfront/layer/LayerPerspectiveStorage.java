/*
 * Keeps a layer's perspective value as a float field and pushes each write to the presentation
 * peer when one is present.
 */
package appfront.layer;

import appfront.property.FloatValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerPerspectiveStorage extends FloatValueStorage {
    @Override
    public float readValue(PropertyObject object) {
        return getPerspective((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, float value) {
        setPerspective((Layer) object, value);
    }

    public float getPerspective(Layer layer) {
        return layer.perspective;
    }

    public void setPerspective(Layer layer, float value) {
        // Zero and negative values are stored and forwarded as given; nothing here checks the
        // range.
        layer.perspective = value;

        LayerProperties pl = layer.presentationPeer;
        if (pl != null) {
            // forward to the layer representation.
            pl.setPerspective(value);
        }
    }
}
