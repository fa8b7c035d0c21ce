/*
 * Per-executor cache of the switch border image. On first use in an executor, initialValue draws
 * an image at the switch's default size and the main screen's scale, outlines it with a black
 * rectangle and prefetches it.
 */
package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.math.Color;

class SwitchBorderImageCache extends ExecutorLocal {

    @Override
    protected Object initialValue() {
        return createBorderImage();
    }

    protected Image createBorderImage() {
        final Image image = new Image(SwitchAppearance.defaultSize.width(), SwitchAppearance.defaultSize.height(),
                Screen.getMainScreen().getScale(), false);
        final Context2D context = image.getContext2D();
        context.setStrokeStyle(Color.OPAQUE_BLACK);
        // The half-unit offset and the size reduced by one keep the whole stroke inside the image
        // instead of half outside its edges.
        context.strokeRect(0.5f, 0.5f, image.getWidth() - 1, image.getHeight() - 1);
        image.prefetch();
        return image;
    }
}
