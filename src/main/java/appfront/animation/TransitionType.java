package appfront.animation;

import javax.annotation.Nonnull;

/**
 * Built-in animation types, which specify how the transition occurs in a
 * {@code Transition} animation.
 */
public enum TransitionType {
    /**
     * FADE is the builder default.
     */
    @Nonnull FADE,
    @Nonnull MOVE_IN,
    @Nonnull PUSH,
    @Nonnull REVEAL
}
