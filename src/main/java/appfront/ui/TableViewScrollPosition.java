package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Abstract scroll locations within a table.
 */
public enum TableViewScrollPosition
{
    /**
     * Declaration order fixes the ordinals, from NONE at 0 to BOTTOM at 3, so reordering changes
     * any ordinal-based use.
     */
    @Nonnull NONE,
    @Nonnull TOP,
    @Nonnull MIDDLE,
    @Nonnull BOTTOM,
}
