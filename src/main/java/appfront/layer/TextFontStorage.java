/*
 * Stores a text layer's font and either passes its text measurer adapter to the label peer at once
 * or, for a model layer without a peer, asks for a new layout.
 */
package appfront.layer;

import appfront.graphics.Font;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.TextLabelLayer;
import com.lanrotro.appfront.layer.TextMeasurer;

class TextFontStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getFont((TextLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setFont((TextLayer) object, (Font) value);
    }

    public Font getFont(TextLayer layer) {
        return layer.font;
    }

    public void setFont(TextLayer layer, Font font) {
        // First set in model.
        layer.font = font;

        TextLabelLayer l = (TextLabelLayer) layer.presentationPeer;
        // The peer takes the font's TextMeasurer adapter rather than the font itself, so the font
        // must be non-null whenever a peer is attached.
        if (l != null) {
            // Update immediately.
            l.setFont(font.getAdapter(TextMeasurer.class));

        } else {

            // Model layer - get desired layout after changing the presentation font.
            if (layer.isModel()) {
                layer.setNeedsLayout();
            }
        }
    }
}
