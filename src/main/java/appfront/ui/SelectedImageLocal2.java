package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.math.Color;

/**
 * Executor-local default image of a selected radio button: the circle outline of
 * DefaultImageLocal2 with a filled dot in its centre.
 */
class SelectedImageLocal2 extends ExecutorLocal<Image> {

    @Override
    protected Image initialValue() {
        final Image image = new Image(20, 20, Screen.getMainScreen().getScale(), false);
        final Context2D context = image.getContext2D();
        context.setStrokeStyle(Color.OPAQUE_WHITE);
        context.setFillStyle(Color.OPAQUE_WHITE);
        context.setLineWidth(2);
        context.beginPath();
        context.arc(10, 10, 9, 0, 360, false);
        context.stroke();
        context.beginPath();
        context.arc(10, 10, 5, 0, 360, false);
        context.fill();
        image.prefetch();
        return image;
    }
}
