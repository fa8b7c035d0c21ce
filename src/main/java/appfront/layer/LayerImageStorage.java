/*
 * Stores a layer's image contents and then either refreshes what a NORMAL presentation layer shows
 * through its model, or asks a model layer for a new layout.
 */
package appfront.layer;

import appfront.graphics.ImageValue;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.LayerType;

class LayerImageStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getImage((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setImage((Layer) object, (ImageValue) value);
    }

    public ImageValue getImage(Layer layer) {
        return layer.contentsValue;
    }

    public void setImage(Layer layer, ImageValue value) {
        layer.contentsValue = value;

        // Update immediately.
        if (layer.layerType == LayerType.NORMAL && layer.isPresentation()) {
            // The model is fetched with getModelNonnull, so a NORMAL presentation layer reaching
            // this branch needs a model to resync from.
            Layer mod = Layer.getModelNonnull(layer);
            mod.syncPresentedContents();

        } else {
            // A presentation layer of another type gets no update here; only model layers request
            // layout.
            if (layer.isModel()) {
                layer.setNeedsLayout();
            }
        }
    }
}
