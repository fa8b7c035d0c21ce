/*
 * Keeps a layer's anchor point depth as a float field and pushes each new value to the
 * presentation peer, if the layer has one.
 */
package appfront.layer;

import appfront.property.FloatValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerAnchorPointZStorage extends FloatValueStorage {
    @Override
    public float readValue(PropertyObject object) {
        return getAnchorPointZ((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, float value) {
        setAnchorPointZ((Layer) object, value);
    }

    public float getAnchorPointZ(Layer layer) {
        return layer.anchorPointZ;
    }

    public void setAnchorPointZ(Layer layer, float value) {
        layer.anchorPointZ = value;

        LayerProperties pl = layer.presentationPeer;
        // With no peer attached only the field is updated, and no layout or other side effect is
        // requested.
        if (pl != null) {
            // forward to the layer representation.
            pl.setAnchorPointZ(value);
        }
    }
}
