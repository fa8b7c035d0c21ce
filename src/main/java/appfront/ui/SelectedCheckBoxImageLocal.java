package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.graphics.LineCap;
import appfront.math.Color;

/**
 * Executor-local default image of a checked check box: the 20x20 box outline of
 * DefaultCheckBoxImageLocal with a check mark inside.
 */
class SelectedCheckBoxImageLocal extends ExecutorLocal<Image> {

    @Override
    protected Image initialValue() {
        final Image image = new Image(20, 20, Screen.getMainScreen().getScale(), false);
        final Context2D context = image.getContext2D();
        context.setStrokeStyle(Color.OPAQUE_WHITE);
        context.setLineWidth(2);
        context.strokeRect(1, 1, 18, 18);
        context.setLineCap(LineCap.ROUND);
        context.beginPath();
        context.moveTo(5, 10);
        context.lineTo(9, 14);
        context.lineTo(15, 6);
        context.stroke();
        image.prefetch();
        return image;
    }
}
