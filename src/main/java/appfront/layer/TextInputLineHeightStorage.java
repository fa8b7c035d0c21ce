package appfront.layer;

import appfront.property.FloatValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.TextFieldLayer;

/**
 * The value storage for the {@code TextInputLayer.lineHeightFactor} property.
 *
 */
class TextInputLineHeightStorage extends FloatValueStorage {

    @Override
    public float readValue(PropertyObject object) {
        return getLineHeightFactor((TextInputLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, float value) {
        setLineHeightFactor((TextInputLayer) object, value);
    }

    /**
     * Returns the current value of the property.
     *
     * @param layer the property model
     * @return the current value
     * @see TextInputLayer#lineHeightFactorProperty
     */
    public float getLineHeightFactor(TextInputLayer layer) {
        return layer.lineHeightFactor;
    }

    /**
     * Updates the value of the property.
     *
     * @param layer the property model
     * @param newValue the new value for the property
     */
    public void setLineHeightFactor(TextInputLayer layer, float newValue) {
        // The factor is stored as given. The default is 1.0, and no range check is made.
        layer.lineHeightFactor = newValue;
        TextFieldLayer peer = (TextFieldLayer) layer.presentationPeer;

        // Without a peer, only a model layer requests layout. A presentation copy just keeps the
        // value.
        if (peer != null)
           peer.setLineHeightFactor(newValue);
        else if (layer.isModel())
            layer.setNeedsLayout();
    }
}
