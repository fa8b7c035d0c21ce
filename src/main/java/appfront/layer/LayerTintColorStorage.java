/*
 * Stores a layer's tint color and forwards it to the presentation peer only when the layer is of
 * type NORMAL, the same check the tint animator makes.
 */
package appfront.layer;

import appfront.math.Color;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.LayerType;

class LayerTintColorStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getTintColor((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setTintColor((Layer) object, (Color) value);
    }

    public Color getTintColor(Layer layer) {
        return layer.tintColor;
    }

    public void setTintColor(Layer layer, Color color) {
        layer.tintColor = color;

        LayerProperties pl = layer.presentationPeer;
        // Layers of other types keep the color in the field alone, so a null color there trips no
        // assert.
        if (layer.layerType == LayerType.NORMAL && pl != null) {
            assert color != null;
            // forward to the layer representation.
            pl.setTintColor(color);
        }
    }
}
