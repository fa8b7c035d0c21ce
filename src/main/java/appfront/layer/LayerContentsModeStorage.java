/*
 * Stores how a layer renders its contents and forwards the mode to the presentation peer, but only
 * for layers of type NORMAL.
 */
package appfront.layer;

import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.LayerType;

class LayerContentsModeStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getContentsMode((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setContentsMode((Layer) object, (ContentsRenderingMode) value);
    }

    public ContentsRenderingMode getContentsMode(Layer layer) {
        return layer.contentsRenderingMode;
    }

    public void setContentsMode(Layer layer, ContentsRenderingMode mode) {
        layer.contentsRenderingMode = mode;

        LayerProperties pl = layer.presentationPeer;
        // For layer types other than NORMAL the mode is only recorded in the field and the peer is
        // left unchanged.
        if (layer.layerType == LayerType.NORMAL && pl != null) {
            // A null mode passes without complaint only when nothing is forwarded.
            assert mode != null;
            // forward to the layer representation.
            pl.setContentsRenderingMode(mode);
        }
    }
}
