/*
 * Layout manager that lays out the owning text view's text content and returns the resulting
 * property change. The container is not used.
 */
package appfront.ui;

import appfront.layout.LayoutContainer;
import appfront.layout.LayoutManager;
import appfront.property.PropertyChange;

class TextViewLayoutManager extends LayoutManager {

    final TextView textView;

    TextViewLayoutManager(TextView textView) {
        this.textView = textView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PropertyChange layoutComponentsOfContainer(LayoutContainer container) {
        return textView.layoutTextContent();
    }
}
