/*
 * Table view delegate that gives every row in every section a fixed height of 100.
 */
package appfront.ui;

import javax.annotation.Nonnull;

class DefaultTableViewDelegate extends TableViewDelegate {

    @Override
    public float tableViewHeightForRowInSection(@Nonnull TableView tableView, int rowIndex, int sectionIndex) {
        return 100;
    }
}
