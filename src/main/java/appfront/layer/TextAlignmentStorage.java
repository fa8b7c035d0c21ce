/*
 * Keeps a text layer's alignment mode and mirrors it onto the presentation peer, cast to
 * TextLabelLayer.
 */
package appfront.layer;

import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;
import com.lanrotro.appfront.layer.TextLabelLayer;

class TextAlignmentStorage extends ObjectValueStorage {
    @Override
    public Object readValue(PropertyObject object) {
        return getAlignment((TextLayer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setAlignment((TextLayer) object, (TextAlignmentMode) value);
    }


    public TextAlignmentMode getAlignment(TextLayer layer) {
        return layer.alignmentMode;
    }

    public void setAlignment(TextLayer layer, TextAlignmentMode alignment) {
        layer.alignmentMode = alignment;

        // A missing peer leaves only the field changed and requests no layout; a peer that is not
        // a TextLabelLayer fails the cast.
        TextLabelLayer l = (TextLabelLayer) layer.presentationPeer;
        if (l != null) {
            l.setAlignmentMode(alignment);
        }
    }
}
