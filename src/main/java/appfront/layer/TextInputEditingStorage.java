package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.TextFieldLayer;

/**
 * The flag storage for the {@code TextInputLayer.editing} property.
 *
 */
class TextInputEditingStorage extends BooleanValueStorage {

    @Override
    public boolean readValue(PropertyObject object) {
        return getEditing((TextInputLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, boolean value) {
        setEditing((TextInputLayer) object, value);
    }

    /**
     * Returns the current value of the property.
     *
     * @param layer the property model
     * @return the current value
     * @see TextInputLayer#editingProperty
     */
    public boolean getEditing(TextInputLayer layer) {
        return layer.editing;
    }

    /**
     * Updates the value of the property.
     *
     * @param layer the property model
     * @param newValue the new value for the property
     */
    public void setEditing(TextInputLayer layer, boolean newValue) {
        // The field always records the editing state. TextInputScrollOriginTask clears it through
        // setEditing when editing ends.
        layer.editing = newValue;
        TextFieldLayer peer = (TextFieldLayer) layer.presentationPeer;

        // Only an attached peer is notified. No layout is requested, because editing does not
        // change the text's size.
        if (peer != null)
           peer.setEditing(newValue);
    }
}
