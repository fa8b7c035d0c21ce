package appfront.layer;

import appfront.math.Size;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.InteractiveLayer;

/**
 * The object storage for the scroll size of a {@code ScrollLayer}.
 *
 */
class ScrollLayerContentSizeStorage extends ObjectValueStorage {

    /**
     * Values arrive untyped from the property system; a value that is not a ScrollLayer or Size
     * fails the cast with a ClassCastException.
     */
    @Override
    public Object readValue(PropertyObject object) {
        return getContentSize((ScrollLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setContentSize((ScrollLayer) object, (Size) value);
    }

    /**
     * Returns the current value of the property.
     *
     * @param layer the property model
     * @return the current value
     */
    public Size getContentSize(ScrollLayer layer) {
        return layer.scrollSize;
    }

    /**
     * Updates the value of the property.
     *
     * @param layer the property model
     * @param newValue the new value for the property
     */
    public void setContentSize(ScrollLayer layer, Size newValue) {
        // The field is written first, so readValue returns the new size even while no peer is
        // attached.
        layer.scrollSize = newValue;
        InteractiveLayer peer = (InteractiveLayer) layer.presentationPeer;

        // With a peer, the size goes only to the peer. Without one, only a model layer requests
        // layout; a presentation copy just keeps the value.
        if (peer != null) {
           peer.setSizeValue(newValue);
        }
        else if (layer.isModel())
            layer.setNeedsLayout();
    }
}
