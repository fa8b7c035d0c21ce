/*
 * Stores a text layer's color in its foregroundColor field and shows it by setting the
 * presentation peer's tint color.
 */
package appfront.layer;

import appfront.math.Color;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

class TextColorStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getTextColor((TextLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setTextColor((TextLayer) object, (Color) value);
    }

    public Color getTextColor(TextLayer layer) {
        return layer.foregroundColor;
    }

    public void setTextColor(TextLayer layer, Color textColor) {
        // Remember locally.
        layer.foregroundColor = textColor;


        LayerProperties pl = layer.presentationPeer;
        if (pl != null) {
            // The peer receives the color through setTintColor, the same slot
            // TextForegroundColorAnimator animates, so set and animated values land in one place;
            // with a peer present the color must be non-null.
            assert textColor != null;
            // forward to the layer representation.
            pl.setTintColor(textColor);
        }

    }
}
