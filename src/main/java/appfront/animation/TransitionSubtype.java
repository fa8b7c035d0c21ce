package appfront.animation;

import javax.annotation.Nonnull;

/**
 * Built-in animation subtypes, which specify the direction used in a
 * {@code Transition} animation.
 */
public enum TransitionSubtype {
    /**
     * FROM_RIGHT is the builder default.
     */
    @Nonnull FROM_RIGHT,
    @Nonnull FROM_LEFT,
    @Nonnull FROM_TOP,
    @Nonnull FROM_BOTTOM
}
