package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.math.Color;

/**
 * Executor-local default image of an unchecked check box: a 20x20 white box outline at the main
 * screen's scale, drawn as a template so the tint colour shows.
 */
class DefaultCheckBoxImageLocal extends ExecutorLocal<Image> {

    @Override
    protected Image initialValue() {
        final Image image = new Image(20, 20, Screen.getMainScreen().getScale(), false);
        final Context2D context = image.getContext2D();
        context.setStrokeStyle(Color.OPAQUE_WHITE);
        context.setLineWidth(2);
        // The 2-unit stroke is centred on the rectangle, so a 1-unit margin keeps it inside.
        context.strokeRect(1, 1, 18, 18);
        image.prefetch();
        return image;
    }
}
