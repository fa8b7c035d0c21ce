/*
 * Layout manager whose layout pass only asks the owning text field to update its background colour
 * and returns that property change. The container is not used.
 */
package appfront.ui;

import appfront.layout.LayoutContainer;
import appfront.layout.LayoutManager;
import appfront.property.PropertyChange;

class TextFieldLayoutManager extends LayoutManager {

    final TextField textField;

    TextFieldLayoutManager(TextField textField) {
        this.textField = textField;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PropertyChange layoutComponentsOfContainer(LayoutContainer container) {
        return textField.updateBackgroundColor();
    }
}
