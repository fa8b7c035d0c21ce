/*
 * Runnable that tears down cells and views a table view no longer shows. Each one has interaction
 * re-enabled, its transition cleared and is detached from its superview. Cells are then handed
 * back to the table for reuse.
 */
package appfront.ui;

import java.util.List;

class TableViewCleanupTask implements Runnable {

    final TableView tableView;
    private final List cells;
    private final List views;

    TableViewCleanupTask(TableView tableView, List cells, List views) {
        this.tableView = tableView;
        this.cells = cells;
        this.views = views;
    }

    @Override
    public void run() {
        for (TableViewCell cell : (List<TableViewCell>) cells) {
            cell.setUserInteractionEnabled(true);
            cell.clearTransition();
            cell.removeFromSuperview();
            // Only cells go back to the table's recycle pool. Plain views are just detached.
            tableView.recycleCell(cell);
        }
        for (View view : (List<View>) views) {
            view.setUserInteractionEnabled(true);
            view.clearTransition();
            view.removeFromSuperview();
        }
        // Both lists are cleared after the loops, so nothing changes during iteration and a second
        // run does nothing.
        cells.clear();
        views.clear();
    }
}
