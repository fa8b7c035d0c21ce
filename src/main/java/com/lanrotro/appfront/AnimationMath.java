package com.lanrotro.appfront;

import appfront.animation.Animation;
import appfront.animation.AnimationPropertyMetadata;
import appfront.animation.PropertyAnimation;
import appfront.property.PropertyMetadata;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Timing and metadata helpers of the animation engine. Durations and delays are in seconds; a
 * duration of 0 on an animation means the transaction's duration.
 */
public final class AnimationMath {

    private AnimationMath() {}

    /**
     * True if the metadata marks its property as not animatable.
     */
    public static boolean isAnimationDisabled(@Nullable PropertyMetadata metadata) {
        return metadata instanceof AnimationPropertyMetadata &&
                ((AnimationPropertyMetadata) metadata).isAnimationProhibited();
    }

    /**
     * True if animations may not be added for the property.
     */
    public static boolean isImmutable(@Nullable PropertyMetadata metadata) {
        return isAnimationDisabled(metadata);
    }

    /**
     * True if the property needs no codec from its default value, because it is never animated.
     */
    public static boolean isNoDefaultValue(@Nullable PropertyMetadata metadata) {
        return isAnimationDisabled(metadata);
    }

    /**
     * The delay before the animation begins: its own delay after the transaction's delay.
     */
    public static double beginDelay(@Nonnull Animation animation, double defaultDelay) {
        return animation.getDelay() + defaultDelay;
    }

    /**
     * The time the animation is active, at speed 1: one cycle times the number of cycles.
     */
    public static double activeDuration(@Nonnull Animation animation, double defaultDuration) {
        if (animation instanceof PropertyAnimation) {
            PropertyAnimation propertyAnimation = (PropertyAnimation) animation;
            double segment = durationOf(propertyAnimation, defaultDuration);
            return segment * cycleCountOf(propertyAnimation, segment);
        }
        return cycleDuration(animation, defaultDuration);
    }

    public static double delayOf(@Nonnull PropertyAnimation animation, double defaultDelay) {
        return beginDelay(animation, defaultDelay);
    }

    /**
     * The duration of one cycle.
     */
    public static double durationOf(@Nonnull PropertyAnimation animation, double defaultDuration) {
        return cycleDuration(animation, defaultDuration);
    }

    /**
     * The number of cycles: the repeat duration divided by the cycle duration if a repeat duration
     * is set, else the repeat count; fractions and infinity are allowed.
     */
    public static double cycleCountOf(@Nonnull PropertyAnimation animation, double segment) {
        if (animation.getRepeatDuration() > 0 && segment > 0) {
            return animation.getRepeatDuration() / segment;
        }
        float count = animation.getRepeatCount();
        return count > 0 ? count : 1;
    }

    /**
     * The length of one keyframe in a keyframe table: the components, the key time, four timing
     * control values and, for spline interpolation, three spline weights.
     */
    public static int keyframeStride(int componentCount, boolean spline) {
        return componentCount + 1 + 4 + (spline ? 3 : 0);
    }

    /**
     * Evaluates the timing curve from (0, 0) to (1, 1) with the control points (x1, y1) and
     * (x2, y2): finds the curve parameter whose x is t, within epsilon, and returns its y.
     */
    public static double cubicBezier(float x1, float y1, float x2, float y2, double t, double epsilon) {
        if (t <= 0) {
            return 0;
        }
        if (t >= 1) {
            return 1;
        }
        // Newton's method first, falling back to bisection where the slope is too flat.
        double s = t;
        for (int i = 0; i < 8; i++) {
            double x = bezier(x1, x2, s) - t;
            if (Math.abs(x) < epsilon) {
                return bezier(y1, y2, s);
            }
            double slope = bezierSlope(x1, x2, s);
            if (Math.abs(slope) < 1e-6) {
                break;
            }
            s -= x / slope;
            if (s < 0 || s > 1) {
                break;
            }
        }
        double lo = 0, hi = 1;
        s = t;
        while (lo < hi) {
            double x = bezier(x1, x2, s);
            if (Math.abs(x - t) < epsilon) {
                break;
            }
            if (t > x) {
                lo = s;
            } else {
                hi = s;
            }
            double next = (lo + hi) / 2;
            if (next == s) {
                break;
            }
            s = next;
        }
        return bezier(y1, y2, s);
    }

    private static double cycleDuration(@Nonnull Animation animation, double defaultDuration) {
        double duration = animation.getDuration();
        return duration > 0 ? duration : defaultDuration;
    }

    /** One coordinate of the curve with end points 0 and 1 at parameter s. */
    private static double bezier(double p1, double p2, double s) {
        double r = 1 - s;
        return 3 * r * r * s * p1 + 3 * r * s * s * p2 + s * s * s;
    }

    private static double bezierSlope(double p1, double p2, double s) {
        double r = 1 - s;
        return 3 * r * r * p1 + 6 * r * s * (p2 - p1) + 3 * s * s * (1 - p2);
    }
}
