/*
 * Holds the from, to and by values and the timing function of a property animation, copied from a
 * BasicAnimationBuilder at build time. The values are stored already converted by
 * PropertyAnimation.toAnimationValue, so the getters return that converted form as plain Objects.
 */
package appfront.animation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BasicAnimation extends PropertyAnimation {

    @Nullable
    final Object fromValue, toValue, byValue;
    @Nullable
    final TimingFunction timingFunction;

    BasicAnimation(@Nonnull final BasicAnimationBuilder<?> builder) {
        super(builder);
        fromValue = builder.fromValueStored;
        toValue = builder.toValueStored;
        byValue = builder.byValueStored;
        timingFunction = builder.timingStored;
    }

    @Nullable
    public final Object getFromValue() {
        return fromValue;
    }

    @Nullable
    public final Object getToValue() {
        return toValue;
    }

    @Nullable
    public final Object getByValue() {
        return byValue;
    }

    @Nullable
    public final TimingFunction getTimingFunction() {
        return timingFunction;
    }
}
