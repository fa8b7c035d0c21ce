/*
 * Boolean storage that maps the property straight onto the layer's needsDisplayOnBoundsChange
 * field. It sends no peer update and requests no redraw. Both overrides cast the object to Layer,
 * so using it on any other PropertyObject throws ClassCastException.
 */
package appfront.layer;

import appfront.property.BooleanValueStorage;
import appfront.property.PropertyObject;

class EnabledStorage extends BooleanValueStorage {

    @Override
    public boolean readValue(PropertyObject object) {
        return isEnabled((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, boolean value) {
        setEnabled((Layer) object, value);
    }

    public boolean isEnabled(Layer target) {
        return target.needsDisplayOnBoundsChange;
    }

    public void setEnabled(Layer target, boolean enabled) {
        target.needsDisplayOnBoundsChange = enabled;
    }

}
