package appfront.layer;

import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import appfront.ui.ReturnKeyType;

import com.lanrotro.appfront.layer.TextFieldLayer;

/**
 * The object storage for the {@code TextInputLayer.returnKeyType} property.
 *
 */
class TextInputReturnKeyStorage extends ObjectValueStorage {

    @Override
    public Object readValue(PropertyObject object) {
        return getReturnKeyType((TextInputLayer) object);
    }

    /**
     * A value that is not a ReturnKeyType fails the cast before the field is touched.
     */
    @Override
    public void writeValue(PropertyObject object, Object value) {
        setReturnKeyType((TextInputLayer) object, (ReturnKeyType) value);
    }

    /**
     * Returns the current value of the property.
     *
     * @param layer the property model
     * @return the current value
     * @see TextInputLayer#returnKeyTypeProperty
     */
    public ReturnKeyType getReturnKeyType(TextInputLayer layer) {
        return layer.returnKeyType;
    }

    /**
     * Updates the value of the property.
     *
     * @param layer the property model
     * @param newValue the new value for the property
     */
    public void setReturnKeyType(TextInputLayer layer, ReturnKeyType newValue) {
        // The field always takes the value. The peer is updated only when attached.
        layer.returnKeyType = newValue;
        TextFieldLayer peer = (TextFieldLayer) layer.presentationPeer;

        // No layout is requested without a peer. The return-key type does not change the text's
        // measured size, unlike the text and font storages.
        if (peer != null)
           peer.setReturnKeyType(newValue);
    }
}
