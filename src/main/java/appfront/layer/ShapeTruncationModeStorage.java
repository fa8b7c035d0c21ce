/*
 * Stores how a text input layer truncates its text and forwards the mode to the TextFieldLayer
 * peer when one exists.
 */
package appfront.layer;

import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.TextFieldLayer;

class ShapeTruncationModeStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getTruncationMode((TextInputLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setTruncationMode((TextInputLayer) object, (TextTruncationMode) value);
    }


    public TextTruncationMode getTruncationMode(TextInputLayer layer) {
        return layer.truncationMode;
    }

    public void setTruncationMode(TextInputLayer layer, TextTruncationMode mode) {
        // When the layer has no peer no layout is requested, unlike the string and wrapping
        // setters of text layers.
        layer.truncationMode = mode;

        TextFieldLayer layer2 = (TextFieldLayer) layer.presentationPeer;
        if (layer2 != null) {
            layer2.setTruncationMode(mode);
        }

    }
}
