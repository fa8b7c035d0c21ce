package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.TextFieldLayer;

/**
 * The flag storage for the {@code TextInputLayer.secureTextEntry} property.
 *
 */
class TextInputSecureEntryStorage extends BooleanValueStorage {

    @Override
    public boolean readValue(PropertyObject object) {
        return getSecureEntry((TextInputLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, boolean value) {
        setSecureEntry((TextInputLayer) object, value);
    }

    /**
     * Returns the current value of the property.
     *
     * @param layer the property model
     * @return the current value
     * @see TextInputLayer#secureTextEntryProperty
     */
    public boolean getSecureEntry(TextInputLayer layer) {
        return layer.secureEntry;
    }

    /**
     * Updates the value of the property.
     *
     * @param layer the property model
     * @param newValue the new value for the property
     */
    public void setSecureEntry(TextInputLayer layer, boolean newValue) {
        // The field is set before the peer check, so reads agree with the last write.
        layer.secureEntry = newValue;
        TextFieldLayer peer = (TextFieldLayer) layer.presentationPeer;

        // Unlike the editing storage, a model layer with no peer requests layout here. Secure
        // entry is treated as something that can change the text's layout.
        if (peer != null)
           peer.setSecureTextEntry(newValue);
        else if (layer.isModel())
            layer.setNeedsLayout();
    }
}
