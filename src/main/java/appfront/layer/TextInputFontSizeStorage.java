package appfront.layer;

import appfront.property.FloatValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.TextFieldLayer;

/**
 * The value storage for the {@code TextInputLayer.fontSize} property.
 *
 */
class TextInputFontSizeStorage extends FloatValueStorage {

    @Override
    public float readValue(PropertyObject object) {
        return getFontSize((TextInputLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, float value) {
        setFontSize((TextInputLayer) object, value);
    }

    /**
     * Returns the current value of the property.
     *
     * @param layer the property model
     * @return the current value
     * @see TextInputLayer#fontSizeProperty
     */
    public float getFontSize(TextInputLayer layer) {
        return layer.fontSize;
    }

    /**
     * Updates the value of the property.
     *
     * @param layer the property model
     * @param newValue the new value for the property
     */
    public void setFontSize(TextInputLayer layer, float newValue) {
        // Stored before the peer check, so reads agree with the last write, including during
        // transitions.
        layer.fontSize = newValue;
        TextFieldLayer peer = (TextFieldLayer) layer.presentationPeer;

        // A model layer without a peer requests layout instead, because font size changes the
        // text's measured size.
        if (peer != null)
            peer.setFontSize(newValue);
        else if (layer.isModel())
            layer.setNeedsLayout();
    }
}
