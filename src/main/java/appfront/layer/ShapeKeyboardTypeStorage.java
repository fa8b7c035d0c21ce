/*
 * Stores the keyboard type of a text input layer and passes it to the presentation peer, which is
 * cast to TextFieldLayer.
 */
package appfront.layer;

import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import appfront.ui.KeyboardType;
import com.lanrotro.appfront.layer.TextFieldLayer;

class ShapeKeyboardTypeStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getKeyboardType((TextInputLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setKeyboardType((TextInputLayer) object, (KeyboardType) value);
    }


    public KeyboardType getKeyboardType(TextInputLayer layer) {
        return layer.keyboardType;
    }

    public void setKeyboardType(TextInputLayer layer, KeyboardType keyboardType) {
        layer.keyboardType = keyboardType;


        // The cast requires a peer of a text input layer to be a TextFieldLayer, or it throws
        // ClassCastException; a null peer casts without error and is skipped.
        TextFieldLayer peer = (TextFieldLayer) layer.presentationPeer;
        if (peer != null) {
            peer.setKeyboardType(keyboardType);
        }

    }
}
