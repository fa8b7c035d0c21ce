/*
 * Stores a text layer's truncation mode and forwards it to the label peer when one is attached.
 */
package appfront.layer;

import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.TextLabelLayer;

class TextTruncationStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getTruncation((TextLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setTruncation((TextLayer) object, (TextTruncationMode) value);
    }


    public TextTruncationMode getTruncation(TextLayer layer) {
        return layer.truncationMode;
    }

    public void setTruncation(TextLayer layer, TextTruncationMode truncation) {
        layer.truncationMode = truncation;


        // Without a peer only the field changes; unlike the string, font and wrapping setters, a
        // model layer does not request layout for this property.
        TextLabelLayer l = (TextLabelLayer) layer.presentationPeer;
        if (l != null) {
            l.setTruncationMode(truncation);
        }

    }
}
