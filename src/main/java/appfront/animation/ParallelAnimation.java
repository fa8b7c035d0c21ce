package appfront.animation;

import javax.annotation.Nullable;

/**
 * An animation that runs its child animations together. The children start once the parallel
 * animation's delay has passed, and run at its speed times their own.
 */
public class ParallelAnimation extends Animation {

    /**
     * Null entries are skipped. Transitions cannot be children.
     */
    @Nullable
    final Animation[] children;

    ParallelAnimation(final ParallelAnimationBuilder builder) {
        super(builder);
        children = builder.children == null ? null : builder.children.clone();
    }
}
