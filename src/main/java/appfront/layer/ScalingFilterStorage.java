/*
 * Object storage for a layer's scaling filter. A write always stores the value, and it is also
 * sent to the presentation peer when one exists. A read returns the stored field.
 */
package appfront.layer;

import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.LayerProperties;

class ScalingFilterStorage extends ObjectValueStorage {

    @Override
    public Object readValue(PropertyObject object) {
        return getScalingFilter((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setScalingFilter((Layer) object, (ScalingFilter) value);
    }


    public ScalingFilter getScalingFilter(Layer target) {
        return target.scalingFilter;
    }

    public void setScalingFilter(Layer target, ScalingFilter value) {
        target.scalingFilter = value;

        LayerProperties peer = target.presentationPeer;
        if (peer != null) {
            // A null filter trips the assertion only when a peer exists; with no peer it is
            // stored.
            assert value != null;

            peer.setScalingFilter(value);
        }
    }

}
