package appfront.animation;

import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A builder class for creating {@code Transition}.
 */
@Deprecated
public class TransitionBuilder extends AnimationBuilder {

    @Nonnull
    TransitionType type;
    @Nonnull
    TransitionSubtype subtype;
    float startProgress;
    float endProgress;

    /**
     * Defaults are FADE, FROM_RIGHT and the full progress range 0 to 1.
     */
    public TransitionBuilder() {
        type = TransitionType.FADE;
        subtype = TransitionSubtype.FROM_RIGHT;
        startProgress = 0.0f;
        endProgress = 1.0f;
    }

    /**
     * Sets the animation transition type.
     * <p>
     * Available types: fade, moveIn, push, reveal. Defaults to fade.
     */
    @Nonnull
    public TransitionBuilder type(@Nonnull TransitionType type) {
        Preconditions.checkNotNull(type);
        this.type = type;
        return this;
    }

    /**
     * Sets the animation transition subtype.
     * <p>
     * Available types: fromRight, fromLeft, fromTop, fromBottom; Defaults to
     * fromRight.
     */
    @Nonnull
    public TransitionBuilder subtype(@Nonnull TransitionSubtype subtype) {
        Preconditions.checkNotNull(subtype);
        this.subtype = subtype;
        return this;
    }

    /**
     * Sets the animation progress to start at.
     */
    @Nonnull
    public TransitionBuilder startProgress(float startProgress) {
        // Not validated. Any float is kept.
        this.startProgress = startProgress;
        return this;
    }

    /**
     * Sets the animation progress to end at.
     */
    @Nonnull
    public TransitionBuilder endProgress(float endProgress) {
        this.endProgress = endProgress;
        return this;
    }

    /**
     * These overrides narrow the return type so chained calls stay on TransitionBuilder. The cast
     * holds only if the superclass returns this builder.
     */
    @Override
    @Nonnull
    public TransitionBuilder delay(double val) {
        return (TransitionBuilder) super.delay(val);
    }

    @Override
    @Nonnull
    public TransitionBuilder duration(double val) {
        return (TransitionBuilder) super.duration(val);
    }

    @Override
    @Nonnull
    public TransitionBuilder speed(float val) {
        return (TransitionBuilder) super.speed(val);
    }

    @Override
    @Nonnull
    public TransitionBuilder removedOnCompletion(boolean val) {
        return (TransitionBuilder) super.removedOnCompletion(val);
    }

    @Override
    @Nonnull
    public TransitionBuilder delegate(@Nullable AnimationDelegate val) {
        return (TransitionBuilder) super.delegate(val);
    }

    /**
     * Returns a {@code Transition} instance with the specified properties.
     * <p>
     * Clients cannot configure the returned {@code Transition} instance. The
     * builder can be used again to create another {@code Transition} instance.
     */
    @Override
    @Nonnull
    public Transition build() {
        // Each call creates a new Transition from the current values.
        return new Transition(this);
    }
}
