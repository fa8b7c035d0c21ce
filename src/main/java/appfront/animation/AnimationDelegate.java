package appfront.animation;

import javax.annotation.Nonnull;

/**
 * A delegate for Animation objects.
 */
public abstract class AnimationDelegate {

    /**
     * Notifies the delegate that this animation has begun.
     *
     * @param animation  the animation
     */
    public void animationDidStart(@Nonnull final Animation animation) {
    }

    /**
     * Notifies the delegate that this animation has stopped.
     *
     * @param animation  the animation
     * @param finished   true if ended after an uninterrupted run to completion
     */
    public void animationDidStop(@Nonnull final Animation animation,
                                 final boolean finished) {
    }
}
