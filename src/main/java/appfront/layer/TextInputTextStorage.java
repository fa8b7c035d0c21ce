package appfront.layer;

import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.TextFieldLayer;

/**
 * The object storage for the {@code TextInputLayer.string} property.
 *
 */
class TextInputTextStorage extends ObjectValueStorage {

    @Override
    public Object readValue(PropertyObject object) {
        return getText((TextInputLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setText((TextInputLayer) object, (String) value);
    }

    /**
     * Returns the current value of the property.
     *
     * @param layer the property model
     * @return the current value
     * @see TextInputLayer#textProperty
     */
    public String getText(TextInputLayer layer) {
        return layer.text;
    }

    /**
     * Updates the value of the property.
     *
     * @param layer the property model
     * @param newValue the new value for the property
     */
    public void setText(TextInputLayer layer, String newValue) {
        // The field is written even when no peer exists, so getText returns it immediately.
        layer.text = newValue;
        TextFieldLayer peer = (TextFieldLayer) layer.presentationPeer;

        // The peer gets the string directly. Without a peer, only a model layer requests layout,
        // because text can change its size.
        if (peer != null) {
           peer.setText(newValue);
        }
        else if (layer.isModel())
            layer.setNeedsLayout();
    }
}
