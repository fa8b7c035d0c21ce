package appfront.layer;

import appfront.graphics.Font;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.TextFieldLayer;
import com.lanrotro.appfront.layer.TextMeasurer;

/**
 * The object storage for the {@code TextInputLayer.font} property.
 *
 */
class TextInputFontStorage extends ObjectValueStorage {

    @Override
    public Object readValue(PropertyObject object) {
        return getFont((TextInputLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setFont((TextInputLayer) object, (Font) value);
    }

    /**
     * Returns the current value of the property.
     *
     * @param layer the property model
     * @return the current value
     * @see TextInputLayer#fontProperty
     */
    public Font getFont(TextInputLayer layer) {
        return layer.font;
    }

    /**
     * Updates the value of the property.
     *
     * @param layer the property model
     * @param newValue the new value for the property
     */
    public void setFont(TextInputLayer layer, Font newValue) {
        // The field is set before the peer check, so the font reads back even without a peer.
        layer.font = newValue;
        TextFieldLayer peer = (TextFieldLayer) layer.presentationPeer;

        if (peer != null) {
           // newValue must be non-null when a peer is attached, because its adapter is requested.
           // The peer only gets the TextMeasurer.
           peer.setTextMeasurer(newValue.getAdapter(TextMeasurer.class));
        }
        else if (layer.isModel())
            layer.setNeedsLayout();
    }
}
