/*
 * Adds from, to and by values and a timing function to the property-animation settings. Each
 * inherited setter is overridden only to return this subclass type, so a chain keeps access to the
 * value setters. The type parameter checks only the value-setter arguments: values are converted
 * on entry and stored untyped, and build copies whatever is stored at that moment.
 */
package appfront.animation;

import appfront.property.Property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BasicAnimationBuilder<T> extends PropertyAnimationBuilder {

    @Nullable
    Object fromValueStored, toValueStored, byValueStored;
    @Nullable
    TimingFunction timingStored;

    public BasicAnimationBuilder(@Nullable final Property property) {
        super(property);
    }

    @Nonnull
    public BasicAnimationBuilder<T> fromValue(@Nullable final T fromValue) {
        // Conversion happens on each call, so a later call replaces the earlier value and the
        // animation never sees the raw argument.
        this.fromValueStored = PropertyAnimation.toAnimationValue(fromValue);
        return this;
    }

    @Nonnull
    public BasicAnimationBuilder<T> toValue(@Nullable final T toValue) {
        this.toValueStored = PropertyAnimation.toAnimationValue(toValue);
        return this;
    }

    @Nonnull
    public BasicAnimationBuilder<T> byValue(@Nullable final T byValue) {
        this.byValueStored = PropertyAnimation.toAnimationValue(byValue);
        return this;
    }

    @Nonnull
    public BasicAnimationBuilder<T> timingFunction(@Nullable final
                                                   TimingFunction
                                                           timingFunction) {
        this.timingStored = timingFunction;
        return this;
    }

    @Nonnull
    @Override
    public BasicAnimationBuilder<T> property(@Nullable final Property property) {
        // These casts hold as long as the parent setters return this builder, as the ones in
        // AnimationBuilder do.
        return (BasicAnimationBuilder<T>) super.property(property);
    }

    @Nonnull
    @Override
    public BasicAnimationBuilder<T> delay(final double delay) {
        return (BasicAnimationBuilder<T>) super.delay(delay);
    }

    @Nonnull
    @Override
    public BasicAnimationBuilder<T> repeatCount(final float repeatCount) {
        return (BasicAnimationBuilder<T>) super.repeatCount(repeatCount);
    }

    @Nonnull
    @Override
    public BasicAnimationBuilder<T> repeatDuration(final double repeatDuration) {
        return (BasicAnimationBuilder<T>) super.repeatDuration(repeatDuration);
    }

    @Nonnull
    @Override
    public BasicAnimationBuilder<T> duration(final double duration) {
        return (BasicAnimationBuilder<T>) super.duration(duration);
    }

    @Nonnull
    @Override
    public BasicAnimationBuilder<T> speed(final float speed) {
        return (BasicAnimationBuilder<T>) super.speed(speed);
    }

    @Nonnull
    @Override
    public BasicAnimationBuilder<T> direction(@Nonnull
                                              final Direction direction) {
        return (BasicAnimationBuilder<T>) super.direction(direction);
    }

    @Nonnull
    @Override
    public BasicAnimationBuilder<T> fillMode(@Nullable final FillMode fillMode) {
        return (BasicAnimationBuilder<T>) super.fillMode(fillMode);
    }

    @Nonnull
    @Override
    public BasicAnimationBuilder<T> removedOnCompletion(final boolean flag) {
        return (BasicAnimationBuilder<T>) super.removedOnCompletion(flag);
    }

    @Nonnull
    @Override
    public BasicAnimationBuilder<T> delegate(@Nullable
                                             final AnimationDelegate delegate) {
        return (BasicAnimationBuilder<T>) super.delegate(delegate);
    }

    @Nonnull
    @Override
    public BasicAnimation build() {
        // Each call creates a new animation, so one builder can produce several animations, with
        // different settings between builds.
        return new BasicAnimation(this);
    }
}
