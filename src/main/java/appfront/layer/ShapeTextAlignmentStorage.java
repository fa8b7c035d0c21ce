/*
 * Stores a text input layer's alignment mode and mirrors it onto the presentation peer, cast to
 * TextFieldLayer.
 */
package appfront.layer;

import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.TextFieldLayer;

class ShapeTextAlignmentStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getTextAlignment((TextInputLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setTextAlignment((TextInputLayer) object, (TextAlignmentMode) value);
    }


    public TextAlignmentMode getTextAlignment(TextInputLayer layer) {
        return layer.alignmentMode;
    }

    public void setTextAlignment(TextInputLayer layer, TextAlignmentMode textAlignment) {
        layer.alignmentMode = textAlignment;

        // Casting null succeeds, so a layer with no peer passes through with only the field
        // changed; a peer of another type throws ClassCastException.
        TextFieldLayer layer2 = (TextFieldLayer) layer.presentationPeer;
        if (layer2 != null) {
            layer2.setAlignmentMode(textAlignment);
        }

    }
}
