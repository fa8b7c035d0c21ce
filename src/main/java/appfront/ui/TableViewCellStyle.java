package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Visual style of table cells.
 */
public enum TableViewCellStyle
{
    /**
     * The only style this enum defines.
     */
    @Nonnull DEFAULT,
}
