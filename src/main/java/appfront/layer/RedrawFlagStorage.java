/*
 * Boolean storage that maps the property onto the layer's opaque field. On a model layer each
 * write also asks for a redraw, whether or not the value changed.
 */
package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;

class RedrawFlagStorage extends BooleanValueStorage {

    @Override
    public boolean readValue(PropertyObject object) {
        return isNeedsRedraw((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, boolean value) {
        setNeedsRedraw((Layer) object, value);
    }

    public boolean isNeedsRedraw(Layer target) {
        return target.opaque;
    }

    public void setNeedsRedraw(Layer target, boolean needs) {
        target.opaque = needs;

        // Presentation copies only store the flag; the redraw is requested through the model
        // alone.
        if (target.isModel()) {
            target.setNeedsDisplay();
        }
    }

}
