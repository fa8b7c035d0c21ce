/*
 * Stores whether a text layer wraps its lines, forwarding the flag to the label peer or, for a
 * model layer without one, requesting layout.
 */
package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.TextLabelLayer;

class TextWrappingStorage extends BooleanValueStorage {
    @Override
    public boolean readValue(PropertyObject object) {
        return isWrapping((TextLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, boolean value) {
        setWrapping((TextLayer) object, value);
    }

    public boolean isWrapping(TextLayer layer) {
        return layer.wrapped;
    }

    public void setWrapping(TextLayer layer, boolean wrapping) {
        layer.wrapped = wrapping;
        TextLabelLayer l = (TextLabelLayer) layer.presentationPeer;
        if (l != null) {
            l.setWrapped(wrapping);
        } else {
            // Model layer - couple with layout.
            if (layer.isModel()) {
                // Model layers with no peer mark themselves for layout; other layers without a
                // peer only keep the field.
                layer.setNeedsLayout();
            }
        }
    }
}
