package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Style of separators between table rows.
 */
public enum TableViewCellSeparatorStyle
{
    /**
     * No separator.
     */
    @Nonnull NONE,
}
