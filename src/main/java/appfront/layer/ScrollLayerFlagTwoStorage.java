package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.InteractiveLayer;

/**
 * The flag storage for the deceleration state of a {@code ScrollLayer}.
 *
 */
class ScrollLayerFlagTwoStorage extends BooleanValueStorage {

    @Override
    public boolean readValue(PropertyObject object) {
        return getFlagTwo((ScrollLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, boolean value) {
        setFlagTwo((ScrollLayer) object, value);
    }

    /**
     * Returns the current value of the property.
     *
     * @param layer the property model
     * @return the current value
     */
    public boolean getFlagTwo(ScrollLayer layer) {
        return layer.decelerationPending;
    }

    /**
     * Updates the value of the property.
     *
     * @param layer the property model
     * @param newValue the new value for the property
     */
    public void setFlagTwo(ScrollLayer layer, boolean newValue) {
        // The field is updated before the peer so reads through the property see the new state at
        // once.
        layer.decelerationPending = newValue;
        InteractiveLayer peer = (InteractiveLayer) layer.presentationPeer;

        // A missing peer is skipped silently. No layout is requested, because this flag does not
        // affect the content size.
        if (peer != null)
           peer.setDecelerationPending(newValue);
    }
}
