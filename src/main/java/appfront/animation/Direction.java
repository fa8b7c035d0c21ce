/*
 * Gives each direction two flags, alternate and reversed: NORMAL sets neither and
 * ALTERNATE_REVERSE sets both. Both flags are fixed per constant.
 */
package appfront.animation;

import javax.annotation.Nonnull;

public enum Direction {

    @Nonnull
    NORMAL(false, false),
    @Nonnull
    REVERSE(false, true),
    @Nonnull
    ALTERNATE(true, false),
    @Nonnull
    ALTERNATE_REVERSE(true, true);

    private boolean alternate;
    private boolean reversed;

    Direction(boolean alternate, boolean reversed) {
        this.alternate = alternate;
        this.reversed = reversed;
    }

    public boolean hasAlternate() {
        return alternate;
    }

    public boolean isReversed() {
        return reversed;
    }
}
