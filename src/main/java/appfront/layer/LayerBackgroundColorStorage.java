/*
 * Holds a layer's background color and forwards each write to the presentation peer when one
 * exists, so the peer stays in step with the model field.
 */
package appfront.layer;

import appfront.math.Color;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerBackgroundColorStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getBackgroundColor((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setBackgroundColor((Layer) object, (Color) value);
    }

    public Color getBackgroundColor(Layer layer) {
        return layer.backgroundColor;
    }

    public void setBackgroundColor(Layer layer, Color color) {
        layer.backgroundColor = color;

        LayerProperties pl = layer.presentationPeer;
        if (pl != null) {
            // A null color may be stored on a layer without a peer, but once a peer is attached
            // the assert requires a color.
            assert color != null;
            // forward to the layer representation.
            pl.setBackgroundColor(color);
        }
    }
}
