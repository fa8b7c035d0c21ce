/*
 * Supplies, as the ExecutorLocal initial value, a read-only map from the singleton normal-state
 * set to a 1×2 image. The image is made at the main screen's scale and fully filled with
 * Color.createWhite(0.5f).
 */
package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.math.Color;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

class LightStripeImageCache extends ExecutorLocal {
    @Override
    protected Object initialValue() {
        return createLightStripeImages();
    }

    protected Map<Set<ControlState>, Image> createLightStripeImages() {
        Image image = new Image(1, 2, Screen.getMainScreen().getScale(), false);

        Context2D context2D = image.getContext2D();
        context2D.setFillStyle(Color.createWhite(0.5f));
        context2D.fillRect(0, 0, 1, 2);

        return Collections.singletonMap(Collections.singleton(ControlState.NORMAL), image);
    }
}
