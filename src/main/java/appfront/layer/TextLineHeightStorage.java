/*
 * Reads and writes a text layer's fontSize field, forwarding it to the label peer as a font size
 * or, for a model layer with no peer, requesting layout.
 */
package appfront.layer;

import appfront.property.FloatValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.TextLabelLayer;

class TextLineHeightStorage extends FloatValueStorage {
    @Override
    public float readValue(PropertyObject object) {
        return getLineHeight((TextLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, float value) {
        setLineHeight((TextLayer) object, value);
    }

    public float getLineHeight(TextLayer layer) {
        return layer.fontSize;
    }

    public void setLineHeight(TextLayer layer, float lineHeight) {
        // The value goes into fontSize, so getLineHeight returns whatever this setter last stored
        // there.
        layer.fontSize = lineHeight;

        TextLabelLayer l = (TextLabelLayer) layer.presentationPeer;
        if (l != null) {
            l.setFontSize(lineHeight);
        } else {
            // Model layer - get desired layout after changing the presentation contents.
            if (layer.isModel()) {
                layer.setNeedsLayout();
            }
        }
    }
}
