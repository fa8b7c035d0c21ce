/*
 * Specializes the basic builder for float values. Each value setter comes in two forms: a boxed
 * Float form that overrides the generic one, and a primitive float form that boxes the value and
 * passes it to the parent setter. Every other override only narrows the return type to this class,
 * so chained calls keep the primitive overloads in reach. build still returns a plain
 * BasicAnimation.
 */
package appfront.animation;

import appfront.property.Property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FloatBasicAnimationBuilder extends BasicAnimationBuilder<Float> {

    public FloatBasicAnimationBuilder(@Nullable final Property property) {
        super(property);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder fromValue(@Nullable
                                                final Float fromValue) {
        // A null argument selects this form, since a primitive cannot be null. A literal such as
        // 0.5f selects the float form below and is boxed there.
        return (FloatBasicAnimationBuilder) super.fromValue(fromValue);
    }

    @Nonnull
    public FloatBasicAnimationBuilder fromValue(final float fromValue) {
        // Autoboxing turns the float into a Float and calls the parent's generic setter, so both
        // forms store the same converted value.
        return (FloatBasicAnimationBuilder) super.fromValue(fromValue);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder toValue(@Nullable
                                              final Float toValue) {
        return (FloatBasicAnimationBuilder) super.toValue(toValue);
    }

    @Nonnull
    public FloatBasicAnimationBuilder toValue(final float toValue) {
        return (FloatBasicAnimationBuilder) super.toValue(toValue);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder byValue(@Nullable final Float byValue) {
        // Follows the same pairing as fromValue: a null by-value reaches this form, and a
        // primitive reaches the form below.
        return (FloatBasicAnimationBuilder) super.byValue(byValue);
    }

    @Nonnull
    public FloatBasicAnimationBuilder byValue(final float byValue) {
        return (FloatBasicAnimationBuilder) super.byValue(byValue);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder timingFunction(@Nullable
                                                     final
                                                     TimingFunction
                                                             timingFunction) {
        return (FloatBasicAnimationBuilder) super.timingFunction(timingFunction);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder property(@Nullable
                                               final Property property) {
        // These casts rely on each parent override returning the result of its own parent setter,
        // which in AnimationBuilder is this builder.
        return (FloatBasicAnimationBuilder) super.property(property);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder delay(final double delay) {
        return (FloatBasicAnimationBuilder) super.delay(delay);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder repeatCount(final float repeatCount) {
        return (FloatBasicAnimationBuilder) super.repeatCount(repeatCount);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder repeatDuration(final double repeatDuration) {
        return (FloatBasicAnimationBuilder) super.repeatDuration(repeatDuration);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder duration(final double duration) {
        return (FloatBasicAnimationBuilder) super.duration(duration);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder speed(final float speed) {
        return (FloatBasicAnimationBuilder) super.speed(speed);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder direction(@Nonnull
                                                final Direction direction) {
        return (FloatBasicAnimationBuilder) super.direction(direction);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder fillMode(@Nullable
                                               final FillMode fillMode) {
        return (FloatBasicAnimationBuilder) super.fillMode(fillMode);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder removedOnCompletion(final boolean flag) {
        return (FloatBasicAnimationBuilder) super.removedOnCompletion(flag);
    }

    @Override
    @Nonnull
    public FloatBasicAnimationBuilder delegate(@Nullable
                                               final AnimationDelegate delegate) {
        return (FloatBasicAnimationBuilder) super.delegate(delegate);
    }

    @Override
    @Nonnull
    public BasicAnimation build() {
        // Builds the same BasicAnimation type as the parent; only the setters are specialized for
        // floats.
        return new BasicAnimation(this);
    }
}
