/*
 * Validates an image property value: null counts as valid, otherwise the image's own checkAccess
 * result decides.
 */
package appfront.layer;

import appfront.graphics.ImageValue;
import appfront.property.ObjectValueValidator;

class ImageAccessValidator extends ObjectValueValidator {
    @Override
    public boolean checkValue(Object value) {
        return isImageAccessible((ImageValue) value);
    }

    public boolean isImageAccessible(ImageValue value) {
        return value == null || value.checkAccess();
    }
}
