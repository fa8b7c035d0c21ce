package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.InteractiveLayer;

/**
 * The flag storage for the scroll animation state of a {@code ScrollLayer}.
 *
 */
class ScrollLayerFlagThreeStorage extends BooleanValueStorage {

    @Override
    public boolean readValue(PropertyObject object) {
        return getFlagThree((ScrollLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, boolean value) {
        setFlagThree((ScrollLayer) object, value);
    }

    /**
     * Returns the current value of the property.
     *
     * @param layer the property model
     * @return the current value
     */
    public boolean getFlagThree(ScrollLayer layer) {
        return layer.scrollAnimating;
    }

    /**
     * Updates the value of the property.
     *
     * @param layer the property model
     * @param newValue the new value for the property
     */
    public void setFlagThree(ScrollLayer layer, boolean newValue) {
        // Written unconditionally; the peer, if any, is updated afterwards with the same value.
        layer.scrollAnimating = newValue;
        InteractiveLayer peer = (InteractiveLayer) layer.presentationPeer;

        // With no peer attached the value lives only in the field. No layout request is made in
        // that case.
        if (peer != null)
           peer.setScrollAnimating(newValue);
    }
}
