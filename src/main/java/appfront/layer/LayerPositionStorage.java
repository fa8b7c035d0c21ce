package appfront.layer;

import appfront.math.Position;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.LayerProperties;

/**
 * The object storage for the position of a {@code Layer}.
 *
 */
class LayerPositionStorage extends ObjectValueStorage {

    @Override
    public Object readValue(PropertyObject object) {
        return getPosition((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setPosition((Layer) object, (Position) value);
    }

    /**
     * Returns the current value of the property.
     *
     * @param layer the property model
     * @return the current value
     */
    public Position getPosition(Layer layer) {
        return layer.position;
    }

    /**
     * Updates the value of the property.
     *
     * @param layer the property model
     * @param newValue the new value for the property
     */
    public void setPosition(Layer layer, Position newValue) {
        // cachedFrame is cleared on every write, even with no peer, so the next frame read uses
        // the new position.
        layer.position = newValue;
        layer.cachedFrame = null;
        LayerProperties peer = layer.presentationPeer;

        if (peer != null) {
            // This runs only with assertions enabled. Otherwise a null position is passed on to
            // the peer.
            assert newValue != null;
            peer.setPosition(newValue);
        }
    }
}
