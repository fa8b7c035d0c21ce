/*
 * Gives each mode a backward-fill flag and a forward-fill flag: REMOVED has neither, FORWARDS only
 * forward, BACKWARDS only backward, and BOTH has both.
 */
package appfront.animation;

import javax.annotation.Nonnull;

public enum FillMode {

    @Nonnull
    REMOVED(false, false),
    @Nonnull
    FORWARDS(false, true),
    @Nonnull
    BACKWARDS(true, false),
    @Nonnull
    BOTH(true, true);

    private final boolean backwardFill, forwardFill;

    FillMode(final boolean backwardFill, final boolean forwardFill) {
        this.backwardFill = backwardFill;
        this.forwardFill = forwardFill;
    }

    public boolean isBackwardFill() {
        return backwardFill;
    }

    public boolean isForwardFill() {
        return forwardFill;
    }
}
