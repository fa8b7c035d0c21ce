/*
 * Supplies, as the ExecutorLocal initial value, an unmodifiable map from single-state sets to
 * 12×12 images at the main screen's scale. The normal image paints only an inner square. The
 * highlighted image paints the whole square with the same fill.
 */
package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.math.Color;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class StateImageCache extends ExecutorLocal {
    @Override
    protected Object initialValue() {
        return createStateImages();
    }

    /**
     * Creates the images for the normal and highlighted control states.
     */
    protected Map<Set<ControlState>, Image> createStateImages() {
        Image normalImage = new Image(12, 12, Screen.getMainScreen().getScale(), false);

        Context2D normalContext = normalImage.getContext2D();
        normalContext.setFillStyle(Color.createWhite(0.25f));
        // A 10×10 rectangle starting at (1,1) covers 1 to 11, so each edge keeps one unpainted
        // unit.
        normalContext.fillRect(1, 1, 10, 10);

        Image highlightedImage = new Image(12, 12, Screen.getMainScreen().getScale(), false);
        Context2D highlightedContext = highlightedImage.getContext2D();
        highlightedContext.setFillStyle(Color.createWhite(0.25f));
        highlightedContext.fillRect(0, 0, 12, 12);

        // The keys are singleton sets, so a lookup finds an image only when it passes a set
        // holding exactly NORMAL or exactly HIGHLIGHTED.
        Map map = new HashMap();
        map.put(Collections.singleton(ControlState.NORMAL), normalImage);
        map.put(Collections.singleton(ControlState.HIGHLIGHTED), highlightedImage);
        return Collections.unmodifiableMap(map);
    }
}
