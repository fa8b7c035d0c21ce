/*
 * Lays out a slider by only recomputing its background color and returning the resulting
 * PropertyChange; the container argument is not used.
 */
package appfront.ui;

import appfront.layout.LayoutContainer;
import appfront.layout.LayoutManager;
import appfront.property.PropertyChange;

class SliderLayoutManager extends LayoutManager {
    final Slider slider;

    SliderLayoutManager(Slider slider) {
        this.slider = slider;
    }

    @Override
    public PropertyChange layoutComponentsOfContainer(LayoutContainer container) {
        return slider.updateBackgroundColor();
    }
}
