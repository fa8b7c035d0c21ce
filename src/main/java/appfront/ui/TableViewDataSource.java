package appfront.ui;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Required data source for a TableView.
 */
public abstract class TableViewDataSource
{
    /**
     * Default instance.
     */
    @Nonnull
    static final TableViewDataSource DEFAULT = new EmptyTableViewDataSource() ;

    /**
     * Returns the table cell to display in the specified row and section of a
     * table view.
     * @param tableView The table view.
     * @param indexPath The row within a section of the table to create the cell
     *                  for.
     * @return The cell, configured to display that row.
     */
    @Nonnull
    public abstract TableViewCell tableViewCellForRowAtIndexPath(@Nonnull TableView tableView, @Nonnull IndexPath indexPath) ;

    /**
     * Returns the header view for the specified section of a table.
     * <p>
     *     The default implementation returns null.
     * </p>
     * @param tableView The table view.
     * @param section The section.
     * @return A View instance to display as the header, or null.
     */
    @Nullable
    public View tableViewHeaderViewForSection(@Nonnull TableView tableView, int section)
    {
        // A null result means the section is shown without a header view.
        return null ;
    }

    /**
     * Returns the number of sections in the specified table view.
     * <p>
     *     The default returns 1.
     * </p>
     * @param tableView The table view.
     * @return The number of sections.
     */
    public int numberOfSectionsInTableView(@Nonnull TableView tableView)
    {
        // A table with one section only needs the two abstract methods overridden.
        return 1 ;
    }

    /**
     * Returns the number of rows in a section of a table view.
     * @param tableView The table view.
     * @param section The index of the section to count rows for.
     * @return The number of rows.
     */
    public abstract int tableViewNumberOfRowsInSection(@Nonnull TableView tableView, int section) ;
}
