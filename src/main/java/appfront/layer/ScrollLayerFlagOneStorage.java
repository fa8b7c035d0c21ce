package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.InteractiveLayer;

/**
 * The flag storage for the drag state of a {@code ScrollLayer}.
 *
 */
class ScrollLayerFlagOneStorage extends BooleanValueStorage {

    @Override
    public boolean readValue(PropertyObject object) {
        return getFlagOne((ScrollLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, boolean value) {
        setFlagOne((ScrollLayer) object, value);
    }

    /**
     * Returns the current value of the property.
     *
     * @param layer the property model
     * @return the current value
     */
    public boolean getFlagOne(ScrollLayer layer) {
        return layer.dragInProgress;
    }

    /**
     * Updates the value of the property.
     *
     * @param layer the property model
     * @param newValue the new value for the property
     */
    public void setFlagOne(ScrollLayer layer, boolean newValue) {
        // The field always takes the new value, so readValue agrees with the last write whether or
        // not a peer exists.
        layer.dragInProgress = newValue;
        InteractiveLayer peer = (InteractiveLayer) layer.presentationPeer;

        // Only an attached peer is told. With no peer, no layout is requested, unlike the
        // content-size storage.
        if (peer != null)
           peer.setDragInProgress(newValue);
    }
}
