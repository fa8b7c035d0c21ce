/*
 * Per-executor cache of the switch thumb fill image. On first use in an executor, initialValue
 * draws a black rectangle of the default thumb size on a slightly larger image at the main
 * screen's scale and prefetches it.
 */
package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.math.Color;

class SwitchFillImageCache extends ExecutorLocal {

    @Override
    protected Object initialValue() {
        return createFillImage();
    }

    protected Image createFillImage() {
        // Two units of padding are added on each side. For example, a 20 by 20 thumb gives a 24 by
        // 24 image with the fill at (2, 2).
        final Image image = new Image(SwitchAppearance.defaultThumbSize.width() + 4,
                SwitchAppearance.defaultThumbSize.height() + 4,
                Screen.getMainScreen().getScale(), false);
        final Context2D context = image.getContext2D();
        context.setFillStyle(Color.OPAQUE_BLACK);
        context.fillRect(2, 2, SwitchAppearance.defaultThumbSize.width(), SwitchAppearance.defaultThumbSize.height());
        image.prefetch();
        return image;
    }
}
