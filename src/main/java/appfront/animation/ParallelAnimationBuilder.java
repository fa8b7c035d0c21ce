/*
 * Collects child animations and builds a ParallelAnimation from them; each build call creates a
 * new animation.
 */
package appfront.animation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A builder for {@code ParallelAnimation}.
 */
public class ParallelAnimationBuilder extends AnimationBuilder {

    @Nullable
    Animation[] children;

    public ParallelAnimationBuilder() {
    }

    @Nonnull
    public ParallelAnimationBuilder animations(@Nullable final Animation... children) {
        // The array is stored as given; the ParallelAnimation constructor clones it, so later
        // edits reach only later builds.
        this.children = children;
        return this;
    }

    @Nonnull
    @Override
    public ParallelAnimation build() {
        return new ParallelAnimation(this);
    }
}
