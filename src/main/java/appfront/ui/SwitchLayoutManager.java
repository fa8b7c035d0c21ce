/*
 * Layout manager whose layout pass only asks the owning switch to update its background colour and
 * returns that property change. The container is not used.
 */
package appfront.ui;

import appfront.layout.LayoutContainer;
import appfront.layout.LayoutManager;
import appfront.property.PropertyChange;

class SwitchLayoutManager extends LayoutManager {

    final Switch ownerSwitch;

    SwitchLayoutManager(Switch ownerSwitch) {
        this.ownerSwitch = ownerSwitch;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PropertyChange layoutComponentsOfContainer(LayoutContainer container) {
        return ownerSwitch.updateBackgroundColor();
    }
}
