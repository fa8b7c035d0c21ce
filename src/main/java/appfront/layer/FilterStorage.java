/*
 * Object storage for a layer's filter. A write always stores the value on the layer, and it is
 * also sent on when a presentation peer exists. A read returns the stored field.
 */
package appfront.layer;

import appfront.math.Filter;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.LayerProperties;

class FilterStorage extends ObjectValueStorage {

    @Override
    public Object readValue(PropertyObject object) {
        return getFilter((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setFilter((Layer) object, (Filter) value);
    }


    public Filter getFilter(Layer target) {
        return target.filter;
    }

    public void setFilter(Layer target, Filter value) {
        target.filter = value;

        LayerProperties peer = target.presentationPeer;
        if (peer != null) {
            // A null filter is rejected only when a peer exists and assertions are on; with no
            // peer it is stored as is.
            assert value != null;
            peer.setFilter(value);
        }
    }

}
