/*
 * Stores a text input layer's foreground color and displays it by setting the presentation peer's
 * tint color, with the peer typed as LayerProperties rather than TextFieldLayer.
 */
package appfront.layer;

import appfront.math.Color;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

class TextInputForegroundColorStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getForegroundColor((TextInputLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setForegroundColor((TextInputLayer) object, (Color) value);
    }


    public Color getForegroundColor(TextInputLayer layer) {
        return layer.foregroundColor;
    }

    public void setForegroundColor(TextInputLayer layer, Color foregroundColor) {

        // Remember locally.
        layer.foregroundColor = foregroundColor;


        LayerProperties pl = layer.presentationPeer;
        if (pl != null) {
            // With a peer present the color must be non-null, as the assert checks; without a peer
            // any value, null included, is simply stored.
            assert foregroundColor != null;
            // forward to the layer representation.
            pl.setTintColor(foregroundColor);
        }

    }
}
