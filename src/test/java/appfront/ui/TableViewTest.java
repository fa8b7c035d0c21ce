/*
 * Exercises a 320x100 table view of ten 50-point rows in one section. Its data source dequeues
 * cells by identifier or creates them, counting creations, and the delegate records selection,
 * deselection and click calls in order. The tests check which rows have cells after reloadData and
 * while scrolling, how many cells are created given reuse, and how Enter key events on a cell
 * select its row.
 */
package appfront.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import appfront.event.Event;
import appfront.event.EventType;
import appfront.event.KeyCode;
import appfront.event.KeyEventBuilder;
import appfront.math.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A table view shows the rows of its data source in the visible area, reuses the cells that
 * scroll off, and reports a selection to its delegate.
 */
@RunWith(RobolectricTestRunner.class)
public class TableViewTest {
    private TestScreen platform;
    private TableView table;
    private final List<String> calls = new ArrayList<>();
    /**
     * Counts only new cells, not dequeued ones, so it measures how well scrolling reuses cells.
     */
    private int cellsCreated;

    /** Ten rows of 50 in one section, cells dequeued or created. */
    private final TableViewDataSource dataSource = new TableViewDataSource() {
        @Override
        public int tableViewNumberOfRowsInSection(TableView tableView, int section) {
            return 10;
        }

        @Override
        public TableViewCell tableViewCellForRowAtIndexPath(TableView tableView, IndexPath indexPath) {
            // Gives back a cell from the table's reuse pool for "row", or null when none is free,
            // in which case a new one is made.
            TableViewCell cell = tableView.dequeueReusableCellWithIdentifier("row");
            if (cell == null) {
                cellsCreated++;
                cell = new TableViewCell(TableViewCellStyle.DEFAULT, "row");
            }
            return cell;
        }
    };

    @Before
    public void setUp() throws Exception {
        platform = new TestScreen();
        // Cells are added as subviews, which asks the main screen for traits.
        platform.createWindow();
        // 100 points high, so rows 0 and 1 at 50 points each fill the visible area.
        table = new TableView(Rect.create(0, 0, 320, 100));
        table.setDataSource(dataSource);
        table.setDelegate(new TableViewDelegate() {
            @Override
            public float tableViewHeightForRowInSection(TableView tableView, int row, int section) {
                return 50;
            }

            @Override
            public void tableViewDidSelectRowAtIndexPath(TableView tableView, IndexPath indexPath) {
                calls.add("select " + indexPath.row());
            }

            @Override
            public void tableViewDidDeselectRowAtIndexPath(TableView tableView, IndexPath indexPath) {
                calls.add("deselect " + indexPath.row());
            }

            @Override
            public void tableViewDidClickRowAtIndexPathWithEvent(TableView tableView, IndexPath indexPath, Event event) {
                calls.add("click " + indexPath.row());
            }
        });
        // Loads the row count and creates cells for the visible rows through the data source.
        table.reloadData();
    }

    @After
    public void tearDown() {
        platform.dispose();
    }

    private static IndexPath row(int row) {
        return IndexPath.forRowInSection(row, 0);
    }

    @Test
    public void showsTheRowsInTheVisibleArea() {
        // 10 rows times 50 points give 500.
        assertEquals(500, table.getContentSize().height(), 0);
        TableViewCell second = table.cellForRowAtIndexPath(row(1));
        assertNotNull(table.cellForRowAtIndexPath(row(0)));
        assertEquals(Rect.create(0, 50, 320, 50), second.getFrame());
        assertEquals(row(1), second.getIndexPath());
        // Row 2 starts at y 100, just past the visible 0..100, so it has no cell.
        assertNull(table.cellForRowAtIndexPath(row(2)));
        // One cell for each of the two visible rows.
        assertEquals(2, cellsCreated);
    }

    @Test
    public void reusesCellsScrolledOff() {
        // Scrolls one row at a time, from 50 to 400. At 400 the visible range is 400..500, rows 8
        // and 9, so row 0 has long since been released for reuse.
        for (int y = 50; y <= 400; y += 50) {
            table.setContentOffset(0, y);
        }
        assertNull(table.cellForRowAtIndexPath(row(0)));
        assertNotNull(table.cellForRowAtIndexPath(row(9)));
        // Three cells cover a step of one row: the two visible and the one coming in.
        assertEquals(3, cellsCreated);
    }

    @Test
    public void enterOnACellSelectsItsRow() {
        // This selection reports "select 0" to the delegate, as the first entry of the call list
        // shows.
        table.selectRowAtIndexPath(row(0));
        TableViewCell cell = table.cellForRowAtIndexPath(row(1));
        cell.keyDown(new KeyEventBuilder().type(EventType.KEY_DOWN).code(KeyCode.ENTER).build());
        // The key-down highlights the cell and the key-up acts on it: row 0 is deselected, then
        // row 1 is selected and clicked, in that order.
        cell.keyUp(new KeyEventBuilder().type(EventType.KEY_UP).code(KeyCode.ENTER).build());
        assertEquals(Arrays.asList("select 0", "deselect 0", "select 1", "click 1"), calls);
        assertTrue(cell.isSelected());
        // Row 0's cell is still visible and has lost its selection.
        assertFalse(table.cellForRowAtIndexPath(row(0)).isSelected());
        // The key-up ends the highlight as a touch does, so a key-up with no key-down selects nothing.
        assertFalse(cell.isHighlighted());
        cell.keyUp(new KeyEventBuilder().type(EventType.KEY_UP).code(KeyCode.ENTER).build());
        // The second key-up had no key-down before it, so no new delegate calls were made.
        assertEquals(4, calls.size());
    }
}
