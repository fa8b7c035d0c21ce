package appfront.animation;

import appfront.property.Property;

import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base builder of animations that change one property. Defaults are one repetition, no repeat
 * duration, the NORMAL direction, the transaction's fill mode, and neither additive nor cumulative
 * values.
 */
public abstract class PropertyAnimationBuilder extends AnimationBuilder {

    @Nullable
    Property property;
    float repeatCount = 1.f;
    double repeatDuration;
    @Nonnull
    Direction direction = Direction.NORMAL;
    @Nullable
    FillMode fillMode;
    boolean additive;
    boolean cumulative;

    protected PropertyAnimationBuilder(@Nullable final Property property) {
        this.property = property;
    }

    /**
     * Sets the animated property. Without one, the key the animation is added under names the
     * property.
     */
    @Nonnull
    public PropertyAnimationBuilder property(@Nullable final Property property) {
        this.property = property;
        return this;
    }

    /**
     * Sets how many times the animation runs; fractions and infinity are allowed.
     */
    @Nonnull
    public PropertyAnimationBuilder repeatCount(final float repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    /**
     * Sets how long the animation repeats, in seconds. A positive value overrides the repeat
     * count.
     */
    @Nonnull
    public PropertyAnimationBuilder repeatDuration(final double repeatDuration) {
        this.repeatDuration = repeatDuration;
        return this;
    }

    @Nonnull
    public PropertyAnimationBuilder direction(@Nonnull final Direction direction) {
        this.direction = Preconditions.checkNotNull(direction);
        return this;
    }

    /**
     * Sets the fill mode; null uses the fill mode of the transaction.
     */
    @Nonnull
    public PropertyAnimationBuilder fillMode(@Nullable final FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    /**
     * An additive animation adds its values to the property's base value.
     */
    @Nonnull
    public PropertyAnimationBuilder additive(final boolean additive) {
        this.additive = additive;
        return this;
    }

    /**
     * A cumulative animation starts each repetition where the previous one ended.
     */
    @Nonnull
    public PropertyAnimationBuilder cumulative(final boolean cumulative) {
        this.cumulative = cumulative;
        return this;
    }

    @Nonnull
    @Override
    public abstract PropertyAnimation build();
}
