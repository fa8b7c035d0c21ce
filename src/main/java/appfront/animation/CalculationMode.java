package appfront.animation;

import javax.annotation.Nonnull;

/**
 * How a keyframe animation computes the values between its keyframes.
 */
public enum CalculationMode {

    /**
     * Values are interpolated along the timing function of each segment.
     */
    @Nonnull
    LINEAR(false, false),
    /**
     * Each keyframe's value holds until the next key time, without interpolation.
     */
    @Nonnull
    DISCRETE(false, true),
    /**
     * Values follow a spline through the keyframes (tension, continuity and bias 0).
     */
    @Nonnull
    CUBIC(true, false);

    /**
     * Read as the keyframe state's flags: clampStart selects spline interpolation and clampEnd
     * stepping without interpolation.
     */
    final boolean clampStart, clampEnd;

    CalculationMode(final boolean clampStart, final boolean clampEnd) {
        this.clampStart = clampStart;
        this.clampEnd = clampEnd;
    }
}
