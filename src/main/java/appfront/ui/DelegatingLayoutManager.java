/*
 * Layout manager that hands its container's layout pass to the owning button and returns the
 * property change from the button's content layout; the container argument is not used.
 */
package appfront.ui;

import appfront.layout.LayoutContainer;
import appfront.layout.LayoutManager;
import appfront.property.PropertyChange;

class DelegatingLayoutManager extends LayoutManager {

    final ButtonBase owner;

    DelegatingLayoutManager(ButtonBase owner) {
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PropertyChange layoutComponentsOfContainer(LayoutContainer container) {
        return owner.layoutButtonContent();
    }
}
