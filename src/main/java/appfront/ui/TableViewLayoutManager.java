/*
 * Layout manager that lays out a table view's content: it recomputes the content size, lays out
 * the visible cells and reports no property change.
 */
package appfront.ui;

import appfront.layout.LayoutContainer;
import appfront.layout.LayoutManager;
import appfront.property.PropertyChange;

class TableViewLayoutManager extends LayoutManager {

    final TableView tableView;

    TableViewLayoutManager(TableView tableView) {
        this.tableView = tableView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PropertyChange layoutComponentsOfContainer(LayoutContainer container) {
        // The content size is computed first, so the visible-cell pass runs against the current
        // size.
        tableView.updateContentSize();
        tableView.layoutVisibleCells(true, false);
        return PropertyChange.EMPTY;
    }
}
