package appfront.ui;

import appfront.event.Event;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Required delegate for a TableView.
 */
public abstract class TableViewDelegate
{
    /**
     * Default instance.
     */
    @Nonnull
    static final TableViewDelegate DEFAULT = new DefaultTableViewDelegate() ;

    /**
     * Tells the delegate that the table view is about to display a table cell
     * in a particular location.
     * <p>
     *     The default implementation does nothing.
     * </p>
     * @param tableView The table view.
     * @param cell The cell being displayed.
     * @param indexPath The section and row index.
     */
    public void tableViewWillDisplayCellForRowAtIndexPath(@Nonnull TableView tableView, @Nonnull TableViewCell cell, @Nonnull IndexPath indexPath)
    {
    }

    /**
     * Tells the delegate that a row in a table view was selected.
     * <p>
     *     The default implementation does nothing.
     * </p>
     * @param tableView The table view.
     * @param indexPath The section and row index.
     */
    public void tableViewDidSelectRowAtIndexPath(@Nonnull TableView tableView, @Nonnull IndexPath indexPath)
    {
    }

    /**
     * Tells the delegate that a row in a table view was deselected.
     * <p>
     *     The default implementation does nothing.
     * </p>
     * @param tableView The table view.
     * @param indexPath The section and row index.
     */
    public void tableViewDidDeselectRowAtIndexPath(@Nonnull TableView tableView, @Nonnull IndexPath indexPath)
    {
    }

    /**
     * Tells the delegate that a row in a table view was clicked.
     * <p>
     *     The default implementation does nothing.
     * </p>
     * @param tableView The table view.
     * @param indexPath The section and row index.
     * @param event The event that led to the click, or null.
     */
    public void tableViewDidClickRowAtIndexPathWithEvent(@Nonnull TableView tableView, @Nonnull IndexPath indexPath, @Nullable Event event)
    {
    }

    /**
     * Asks the delegate if a row in a table view can be selected.
     * <p>
     *     The default implementation returns true.
     * </p>
     * @param tableView The table view.
     * @param indexPath The section and row index.
     * @param event The event that led to the click, or null.
     * @return True to permit selection of the row.
     */
    public boolean tableViewShouldSelectRowAtIndexPathWithEvent(@Nonnull TableView tableView, @Nonnull IndexPath indexPath, @Nullable Event event)
    {
        // Returning true by default lets every row be selected. Override this to refuse selection
        // for particular rows. The event argument may be null, for example when selection does not
        // come from a click, so overrides must not assume one is present.
        return true ;
    }

    /**
     * Tells the delegate that the table view is about to call {@link TableView#reloadData()}.
     * <p>
     *     The default implementation does nothing.
     * </p>
     * @param tableView The table view.
     */
    public void tableViewWillReloadData(@Nonnull TableView tableView)
    {
    }

    /**
     * Tells the delegate that the table view finished a call to {@link TableView#reloadData()}.
     * <p>
     *     The default implementation does nothing.
     * </p>
     * @param tableView The table view.
     */
    public void tableViewDidReloadData(@Nonnull TableView tableView)
    {
    }

    /**
     * Tells the delegate that the set of table cells visible in a TableView
     * scroll view has changed.
     * <p>
     *     The default implementation does nothing.
     * </p>
     * @param tableView The table view.
     */
    public void tableViewDidChangeVisibleCells(@Nonnull TableView tableView)
    {
    }

    /**
     * This method returns the height of table cells with varying height.
     * @param tableView The table view.
     * @param row The row.
     * @param section The section.
     * @return The height of the specified row.
     */
    public abstract float tableViewHeightForRowInSection(@Nonnull TableView tableView, int row, int section) ;
}
