package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.InteractiveLayer;

/**
 * Boolean storage for the scrolling flag of a ScrollLayer, kept in deceleratingFlag. A write
 * updates the field and, when a presentation peer exists, sets the peer's decelerating state to
 * match.
 */
class ScrollEnabledStorage extends BooleanValueStorage {

    @Override
    public boolean readValue(final PropertyObject object) {
        return isScrollEnabled((ScrollLayer) object);
    }

    @Override
    public void writeValue(final PropertyObject object, final boolean value) {
        setScrollEnabled((ScrollLayer) object, value);
    }

    public boolean isScrollEnabled(final ScrollLayer target) {
        return target.deceleratingFlag;
    }

    public void setScrollEnabled(final ScrollLayer target, final boolean enabled) {
        target.deceleratingFlag = enabled;

        // The cast requires any presentation peer of a ScrollLayer to be an InteractiveLayer; a
        // null peer passes the cast and is skipped.
        final InteractiveLayer peer = (InteractiveLayer) target.presentationPeer;
        if (peer != null) {
            peer.setDecelerating(enabled);
        }
    }

}
