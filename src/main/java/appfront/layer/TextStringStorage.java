/*
 * Keeps a text layer's string and either pushes it to the label peer or, when the layer is a model
 * without a peer, marks it as needing layout.
 */
package appfront.layer;

import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.TextLabelLayer;

class TextStringStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getText((TextLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setText((TextLayer) object, (String) value);
    }

    public String getText(TextLayer layer) {
        return layer.string;
    }

    public void setText(TextLayer layer, String text) {
        // A null string is stored and forwarded as is; there is no assert here, unlike the color
        // setters.
        layer.string = text;

        TextLabelLayer l = (TextLabelLayer) layer.presentationPeer;
        if (l != null) {
            l.setString(text);
        } else {
            // Model layer - get desired layout after changing the presentation contents.
            if (layer.isModel()) {
                layer.setNeedsLayout();
            }
        }
    }
}
