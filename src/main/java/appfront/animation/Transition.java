package appfront.animation;

import javax.annotation.Nonnull;

/**
 * An animation described by a transition type, a subtype and a progress range.
 */
@Deprecated
public class Transition extends Animation {

    @Nonnull
    public static final String ANIMATION_KEY = "$transition$";
    @Nonnull
    final TransitionType type;
    @Nonnull
    final TransitionSubtype subtype;
    /**
     * Stored as given by the builder, with no range or ordering check.
     */
    final float startProgress;
    final float endProgress;

    /**
     * Values are copied here, so later builder changes do not affect this transition.
     */
    Transition(@Nonnull TransitionBuilder builder) {
        super(builder);
        type = builder.type;
        subtype = builder.subtype;
        startProgress = builder.startProgress;
        endProgress = builder.endProgress;
    }

    /**
     * Returns the animation type for this transition.
     */
    @Nonnull
    public TransitionType getType() {
        return type;
    }

    /**
     * Returns the animation subtype for this transition.
     */
    @Nonnull
    public TransitionSubtype getSubtype() {
        return subtype;
    }

    /**
     * Returns the progress value at which to start the animation.
     */
    public float getStartProgress() {
        return startProgress;
    }

    /**
     * Returns the progress value at which to end the animation.
     */
    public float getEndProgress() {
        return endProgress;
    }
}
