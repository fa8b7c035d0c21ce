/*
 * Object storage for a layer's contents gravity. The field is always updated. The value goes on to
 * the presentation peer only for layer types that show contents through gravity.
 */
package appfront.layer;

import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.LayerType;

class GravityStorage extends ObjectValueStorage {

    @Override
    public Object readValue(final PropertyObject object) {
        return getGravity((Layer) object);
    }

    @Override
    public void writeValue(final PropertyObject object, final Object value) {
        setGravity((Layer) object, (Gravity) value);
    }


    public Gravity getGravity(final Layer target) {
        return target.contentsGravity;
    }

    public void setGravity(final Layer target, final Gravity value) {
        target.contentsGravity = value;

        final LayerProperties peer = target.presentationPeer;
        // Only NORMAL and PLAYER layers send gravity to their peer. For example, a TEXT layer with
        // a peer keeps the new value in its field while its peer keeps the old one.
        if ((target.layerType == LayerType.NORMAL || target.layerType == LayerType.PLAYER) &&
                peer != null) {
            assert value != null;
            peer.setGravity(value);
        }
    }

}
