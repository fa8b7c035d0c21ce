/*
 * Property storage that reads and writes a view controller's title field directly. The generic
 * methods cast the object to ViewController and the value to String, so other types throw
 * ClassCastException.
 */
package appfront.ui;

import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

class ViewControllerTitleStorage extends ObjectValueStorage {

    @Override
    public Object readValue(PropertyObject object) {
        return readTitle((ViewController) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object newValue) {
        writeTitle((ViewController) object, (String) newValue);
    }

    public String readTitle(ViewController viewController) {
        return viewController.title;
    }

    public void writeTitle(ViewController viewController, String title) {
        viewController.title = title;
    }
}
