package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.graphics.LineCap;
import appfront.math.Color;

/**
 * Executor-local default activity image: a column of eight spinner frames that matches
 * defaultFrameSize and defaultFrameOrigins of ActivityIndicatorViewAppearance. Frame i is
 * (cellUnit * 5) square at x 1, y (cellUnit * 5 + 1) * i + 1; its eight spokes fade behind the
 * brightest one, which turns by one spoke per frame.
 */
class DefaultActivityIndicatorImage extends ExecutorLocal<Image> {

    private static final int FRAME_COUNT = 8;

    @Override
    protected Image initialValue() {
        final int cellUnit = ActivityIndicatorViewAppearance.cellUnit;
        final int frameSize = cellUnit * 5;
        final Image image = new Image(frameSize + 2, (frameSize + 1) * FRAME_COUNT + 1, Screen.getMainScreen().getScale(), false);
        final Context2D context = image.getContext2D();
        context.setLineWidth(cellUnit * 0.5f);
        context.setLineCap(LineCap.ROUND);
        for (int frame = 0; frame < FRAME_COUNT; frame++) {
            final float centerX = 1 + frameSize / 2.0f;
            final float centerY = (frameSize + 1) * frame + 1 + frameSize / 2.0f;
            for (int spoke = 0; spoke < FRAME_COUNT; spoke++) {
                // The spoke at the frame's index is opaque; each spoke behind it is 1/8 fainter.
                final int age = (frame - spoke + FRAME_COUNT) % FRAME_COUNT;
                final double angle = 2 * Math.PI * spoke / FRAME_COUNT;
                final float dx = (float) Math.sin(angle);
                final float dy = (float) -Math.cos(angle);
                context.setStrokeStyle(Color.createWhite(1, 1 - age / (float) FRAME_COUNT));
                context.beginPath();
                context.moveTo(centerX + dx * cellUnit, centerY + dy * cellUnit);
                context.lineTo(centerX + dx * cellUnit * 2, centerY + dy * cellUnit * 2);
                context.stroke();
            }
        }
        image.prefetch();
        return image;
    }
}
