package appfront.animation;

import javax.annotation.Nonnull;

/**
 * A timing function maps the elapsed fraction of an animation to the fraction of its value
 * change. It is a cubic Bézier curve from (0, 0) to (1, 1) whose two inner control points are
 * given.
 */
public final class TimingFunction {

    @Nonnull
    public static final TimingFunction LINEAR = new TimingFunction(0.0f, 0.0f, 1.0f, 1.0f);
    @Nonnull
    public static final TimingFunction EASE = new TimingFunction(0.25f, 0.1f, 0.25f, 1.0f);
    @Nonnull
    public static final TimingFunction EASE_IN = new TimingFunction(0.42f, 0.0f, 1.0f, 1.0f);
    @Nonnull
    public static final TimingFunction EASE_OUT = new TimingFunction(0.0f, 0.0f, 0.58f, 1.0f);
    @Nonnull
    public static final TimingFunction EASE_IN_OUT = new TimingFunction(0.42f, 0.0f, 0.58f, 1.0f);

    /**
     * The four control points; points 0 and 3 are the fixed ends (0, 0) and (1, 1).
     */
    @Nonnull
    private final float[] controlPointsX, controlPointsY;

    public TimingFunction(final float c1x, final float c1y, final float c2x, final float c2y) {
        controlPointsX = new float[] {0.0f, c1x, c2x, 1.0f};
        controlPointsY = new float[] {0.0f, c1y, c2y, 1.0f};
    }

    /**
     * @param index 0 to 3; 0 is the start point and 3 the end point.
     */
    public float getControlPointXAt(final int index) {
        return controlPointsX[index];
    }

    public float getControlPointYAt(final int index) {
        return controlPointsY[index];
    }
}
