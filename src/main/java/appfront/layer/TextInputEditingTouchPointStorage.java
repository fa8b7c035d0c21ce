package appfront.layer;

import appfront.math.Point;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.TextFieldLayer;

/**
 * The object storage for the {@code TextInputLayer.editingTouchPoint} property.
 *
 */
class TextInputEditingTouchPointStorage extends ObjectValueStorage {

    @Override
    public Object readValue(PropertyObject object) {
        return getEditingTouchPoint((TextInputLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setEditingTouchPoint((TextInputLayer) object, (Point) value);
    }

    /**
     * Returns the current value of the property.
     *
     * @param layer the property model
     * @return the current value
     * @see TextInputLayer#editingTouchPointProperty
     */
    public Point getEditingTouchPoint(TextInputLayer layer) {
        return layer.editingTouchPoint;
    }

    /**
     * Updates the value of the property.
     *
     * @param layer the property model
     * @param newValue the new value for the property
     */
    public void setEditingTouchPoint(TextInputLayer layer, Point newValue) {
        // Null is a valid value here; it is the property default, and it is stored as is.
        layer.editingTouchPoint = newValue;
        TextFieldLayer peer = (TextFieldLayer) layer.presentationPeer;

        // The peer receives the point unchanged, including null. Nothing happens without a peer.
        if (peer != null)
           peer.setEditingTouchPoint(newValue);
    }
}
