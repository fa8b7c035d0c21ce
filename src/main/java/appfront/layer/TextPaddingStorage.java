/*
 * Reads and writes a text layer's lineHeightFactor, forwarding it to the label peer or, for a
 * model layer with no peer, requesting a new layout.
 */
package appfront.layer;

import appfront.property.FloatValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.TextLabelLayer;

class TextPaddingStorage extends FloatValueStorage {
    @Override
    public float readValue(PropertyObject object) {
        return getPadding((TextLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, float value) {
        setPadding((TextLayer) object, value);
    }

    public float getPadding(TextLayer layer) {
        return layer.lineHeightFactor;
    }

    public void setPadding(TextLayer layer, float padding) {
        // The field is written before the peer check, so getPadding reflects the new factor even
        // when nothing else is updated.
        layer.lineHeightFactor = padding;

        TextLabelLayer l = (TextLabelLayer) layer.presentationPeer;
        if (l != null) {
            l.setLineHeightFactor(padding);
        } else {
            // Model layer - get desired layout after changing the presentation contents.
            if (layer.isModel()) {
                layer.setNeedsLayout();
            }
        }
    }
}
