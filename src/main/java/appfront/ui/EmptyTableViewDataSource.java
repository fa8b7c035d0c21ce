/*
 * Data source for a table with no content: every section reports zero rows, so no cell should ever
 * be requested.
 */
package appfront.ui;

import javax.annotation.Nonnull;

class EmptyTableViewDataSource extends TableViewDataSource {

    @Override
    public int tableViewNumberOfRowsInSection(@Nonnull TableView tableView, int section) {
        return 0;
    }

    @Nonnull
    @Override
    public TableViewCell tableViewCellForRowAtIndexPath(@Nonnull TableView tableView, @Nonnull IndexPath indexPath) {
        // With zero rows no index path is valid, so any call throws.
        throw new IllegalStateException();
    }
}
