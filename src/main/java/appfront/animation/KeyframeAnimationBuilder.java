package appfront.animation;

import appfront.property.Property;

import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A builder for {@code KeyframeAnimation}. Without key times the key values are spread evenly
 * over the duration; without timing functions every segment is linear.
 */
public class KeyframeAnimationBuilder<T> extends PropertyAnimationBuilder {

    @Nonnull
    final T[] keyValues;
    @Nullable
    float[] keyTimes;
    @Nullable
    TimingFunction[] timingFunctions;
    @Nonnull
    CalculationMode calculationMode = CalculationMode.LINEAR;

    public KeyframeAnimationBuilder(@Nullable final Property property, @Nonnull final T[] keyValues) {
        super(property);
        this.keyValues = Preconditions.checkNotNull(keyValues);
    }

    /**
     * Sets one time per key value, as ascending fractions of the duration from 0 to 1.
     */
    @Nonnull
    public KeyframeAnimationBuilder<T> keyTimes(@Nullable final float... keyTimes) {
        this.keyTimes = keyTimes;
        return this;
    }

    /**
     * Sets the timing function of each segment between two key values.
     */
    @Nonnull
    public KeyframeAnimationBuilder<T> timingFunctions(@Nullable final TimingFunction... timingFunctions) {
        this.timingFunctions = timingFunctions;
        return this;
    }

    @Nonnull
    public KeyframeAnimationBuilder<T> calculationMode(@Nonnull final CalculationMode calculationMode) {
        this.calculationMode = Preconditions.checkNotNull(calculationMode);
        return this;
    }

    @Nonnull
    @Override
    public KeyframeAnimationBuilder<T> duration(final double duration) {
        return (KeyframeAnimationBuilder<T>) super.duration(duration);
    }

    /**
     * Each call creates a new KeyframeAnimation from the builder's current settings.
     */
    @Nonnull
    @Override
    public KeyframeAnimation build() {
        return new KeyframeAnimation(this);
    }
}
