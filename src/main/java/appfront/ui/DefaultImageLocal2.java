package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.math.Color;

/**
 * Executor-local default image of an unselected radio button: a white circle outline, 20x20 at
 * the main screen's scale, drawn as a template so the tint colour shows.
 */
class DefaultImageLocal2 extends ExecutorLocal<Image> {

    @Override
    protected Image initialValue() {
        final Image image = new Image(20, 20, Screen.getMainScreen().getScale(), false);
        final Context2D context = image.getContext2D();
        context.setStrokeStyle(Color.OPAQUE_WHITE);
        context.setLineWidth(2);
        context.beginPath();
        context.arc(10, 10, 9, 0, 360, false);
        context.stroke();
        image.prefetch();
        return image;
    }
}
