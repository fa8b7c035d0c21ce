package appfront.animation;

import appfront.property.Property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An animation of the value of one property.
 */
public abstract class PropertyAnimation extends Animation {

    /**
     * Null means the key the animation is added under names the property.
     */
    @Nullable
    final Property property;
    final float repeatCount;
    final double repeatDuration;
    @Nonnull
    final Direction direction;
    /**
     * Replaces the transaction's fill mode when set.
     */
    @Nullable
    final FillMode fillModeOverride;
    final boolean additive;
    final boolean cumulative;

    PropertyAnimation(@Nonnull final PropertyAnimationBuilder builder) {
        super(builder);
        property = builder.property;
        repeatCount = builder.repeatCount;
        repeatDuration = builder.repeatDuration;
        direction = builder.direction;
        fillModeOverride = builder.fillMode;
        additive = builder.additive;
        cumulative = builder.cumulative;
    }

    /**
     * Converts a value given to a builder into the value the animation keeps. Values are
     * immutable, so they are kept as they are.
     */
    @Nullable
    static Object toAnimationValue(@Nullable final Object value) {
        return value;
    }

    @Nullable
    public final Property getProperty() {
        return property;
    }

    public final float getRepeatCount() {
        return repeatCount;
    }

    public final double getRepeatDuration() {
        return repeatDuration;
    }

    @Nonnull
    public final Direction getDirection() {
        return direction;
    }
}
