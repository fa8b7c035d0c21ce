package appfront.ui;

import appfront.event.PointerEvent;
import appfront.math.Point;
import appfront.math.Rect;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.Preconditions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A scroll view that shows rows in sections, one cell per row.
 * <p>
 * The data source gives the number of sections and rows, the cells and the section header views;
 * the delegate gives the row heights and is told of display, selection and reloads. Only the
 * cells of the rows inside the visible area are subviews; cells that scroll off go back to a
 * queue per reuse identifier, from which the data source takes them again with
 * {@link #dequeueReusableCellWithIdentifier(String)}.
 *
 * @see TableViewAppearance
 */
public class TableView extends ScrollView {

  @Nonnull
  private TableViewDataSource dataSource = TableViewDataSource.DEFAULT;
  @Nullable
  private TableViewDelegate delegate;
  @Nonnull
  private TableViewCellSeparatorStyle separatorStyle = TableViewCellSeparatorStyle.NONE;

  /**
   * The cells shown, by their row.
   */
  @Nonnull
  private final Map<IndexPath, TableViewCell> visibleCells = new HashMap<>();
  /**
   * Cells put aside for reuse, by reuse identifier.
   */
  @Nonnull
  private final Map<String, ArrayDeque<TableViewCell>> reusableCells = new HashMap<>();
  @Nullable
  private IndexPath selectedIndexPath;

  /**
   * The header view of each section (entries may be null) and, per section, the top of each row
   * with the bottom of the section last. Both are null until the rows are measured again.
   */
  @Nullable
  private View[] headerViews;
  @Nullable
  private float[][] rowTops;
  private float contentHeight;

  @Nonnull
  public static TableViewAppearance getAppearance() {
    return getAppearanceWhenContainedIn(null);
  }

  @Nonnull
  public static TableViewAppearance getAppearanceWhenContainedIn(
      @Nullable Class<? extends AppearanceContainer>... containerClasses) {
    TableViewAppearance appearance = (TableViewAppearance) AppearanceRegistry.getInstance().find(TableView.class,
        containerClasses);
    if (appearance == null) {
      appearance = new TableViewAppearance(TableView.class, containerClasses);
      AppearanceRegistry.getInstance().register(TableView.class, appearance);
    }
    return appearance;
  }

  public TableView(@Nonnull Rect frame) {
    super(frame);
    getLayer().setLayoutManager(new TableViewLayoutManager(this));
  }

  /**
   * The data source of the rows. The default has no rows.
   */
  @Nonnull
  public TableViewDataSource getDataSource() {
    return dataSource;
  }

  /**
   * The data source of the rows; null restores the default, which has no rows.
   */
  public void setDataSource(@Nullable TableViewDataSource dataSource) {
    this.dataSource = dataSource == null ? TableViewDataSource.DEFAULT : dataSource;
    invalidateRows();
  }

  /**
   * The delegate, or null for rows of the default height.
   */
  public void setDelegate(@Nullable TableViewDelegate delegate) {
    this.delegate = delegate;
    invalidateRows();
  }

  /**
   * The delegate, or the default one when none is set.
   */
  @Nonnull
  TableViewDelegate getEffectiveDelegate() {
    return delegate == null ? TableViewDelegate.DEFAULT : delegate;
  }

  /**
   * The separator style given to every cell shown.
   */
  @Nonnull
  public TableViewCellSeparatorStyle getSeparatorStyle() {
    return separatorStyle;
  }

  /**
   * The separator style given to every cell shown.
   */
  public void setSeparatorStyle(@Nonnull TableViewCellSeparatorStyle separatorStyle) {
    this.separatorStyle = Preconditions.checkNotNull(separatorStyle);
    for (TableViewCell cell : visibleCells.values()) {
      cell.setSeparatorStyle(separatorStyle);
    }
  }

  /**
   * The data changed: the cells shown are given back, and the rows are measured and their cells
   * asked for again at the next layout.
   */
  private void invalidateRows() {
    dropCells();
    setNeedsLayout();
  }

  /**
   * Gives back every cell shown, removes the section headers and forgets the row measures.
   */
  private void dropCells() {
    List<View> headers = new ArrayList<>();
    if (headerViews != null) {
      for (View headerView : headerViews) {
        if (headerView != null) {
          headers.add(headerView);
        }
      }
    }
    new TableViewCleanupTask(this, new ArrayList<>(visibleCells.values()), headers).run();
    visibleCells.clear();
    headerViews = null;
    rowTops = null;
  }

  /**
   * Asks the data source and the delegate again for every section, row and cell, and shows the
   * result now. The selection is cleared.
   */
  public void reloadData() {
    getEffectiveDelegate().tableViewWillReloadData(this);
    selectedIndexPath = null;
    invalidateRows();
    updateContentSize();
    layoutVisibleCells(true, false);
    getEffectiveDelegate().tableViewDidReloadData(this);
  }

  /**
   * Takes a cell put aside for reuse under the identifier, after its
   * {@link TableViewCell#prepareForReuse()}, or returns null when there is none.
   */
  @Nullable
  public TableViewCell dequeueReusableCellWithIdentifier(@Nonnull String identifier) {
    ArrayDeque<TableViewCell> queue = reusableCells.get(identifier);
    TableViewCell cell = queue == null ? null : queue.poll();
    if (cell != null) {
      cell.prepareForReuse();
    }
    return cell;
  }

  /**
   * The cell shown for the row, or null when the row is not visible.
   */
  @Nullable
  public TableViewCell cellForRowAtIndexPath(@Nonnull IndexPath indexPath) {
    return visibleCells.get(indexPath);
  }

  /**
   * The row of a cell shown, or null when the cell is not shown by this table.
   */
  @Nullable
  public IndexPath indexPathForCell(@Nonnull TableViewCell cell) {
    for (Map.Entry<IndexPath, TableViewCell> entry : visibleCells.entrySet()) {
      if (entry.getValue() == cell) {
        return entry.getKey();
      }
    }
    return null;
  }

  /**
   * Selects the row and deselects the one selected before. The delegate is told when the selection
   * changes.
   */
  @Nonnull
  public PropertyChange selectRowAtIndexPath(@Nonnull IndexPath indexPath) {
    PropertyChange change = PropertyChange.EMPTY;
    IndexPath previous = selectedIndexPath;
    if (previous != null && !previous.equals(indexPath)) {
      change = deselectRowAtIndexPath(previous);
    }
    selectedIndexPath = indexPath;
    TableViewCell cell = cellForRowAtIndexPath(indexPath);
    if (cell != null) {
      change = change.composite(cell.setSelected(true));
    }
    if (!indexPath.equals(previous)) {
      getEffectiveDelegate().tableViewDidSelectRowAtIndexPath(this, indexPath);
    }
    return change;
  }

  /**
   * Deselects the row. The delegate is told when the row was the selected one.
   */
  @Nonnull
  public PropertyChange deselectRowAtIndexPath(@Nonnull IndexPath indexPath) {
    PropertyChange change = PropertyChange.EMPTY;
    TableViewCell cell = cellForRowAtIndexPath(indexPath);
    if (cell != null) {
      change = cell.setSelected(false);
    }
    if (indexPath.equals(selectedIndexPath)) {
      selectedIndexPath = null;
      getEffectiveDelegate().tableViewDidDeselectRowAtIndexPath(this, indexPath);
    }
    return change;
  }

  /**
   * Scrolls so that the row stands at the position, as far as the content allows. NONE scrolls
   * the least distance that shows the whole row.
   */
  @Nonnull
  public PropertyChange scrollToRowAtIndexPath(@Nonnull IndexPath indexPath, @Nonnull TableViewScrollPosition position) {
    updateContentSize();
    float[] tops = rowTops[indexPath.section()];
    float top = tops[indexPath.row()];
    float bottom = tops[indexPath.row() + 1];
    float height = getSize().height();
    Point offset = getContentOffset();
    float y;
    switch (position) {
      case TOP:
        y = top;
        break;
      case MIDDLE:
        y = (top + bottom - height) / 2;
        break;
      case BOTTOM:
        y = bottom - height;
        break;
      default:
        y = Math.max(Math.min(offset.y(), top), bottom - height);
        break;
    }
    y = Math.max(0, Math.min(contentHeight - height, y));
    return setContentOffset(offset.x(), y);
  }

  /**
   * Measures the sections and rows when the data changed, and sets the content size: the view's
   * width and the height of all headers and rows.
   */
  void updateContentSize() {
    if (rowTops == null) {
      measureRows();
    }
    setContentSize(getSize().width(), contentHeight);
  }

  private void measureRows() {
    int sections = dataSource.numberOfSectionsInTableView(this);
    View[] headers = new View[sections];
    float[][] tops = new float[sections][];
    float y = 0;
    for (int section = 0; section < sections; section++) {
      headers[section] = dataSource.tableViewHeaderViewForSection(this, section);
      if (headers[section] != null) {
        y += headers[section].getFrame().height();
      }
      int rows = dataSource.tableViewNumberOfRowsInSection(this, section);
      tops[section] = new float[rows + 1];
      for (int row = 0; row < rows; row++) {
        tops[section][row] = y;
        y += getEffectiveDelegate().tableViewHeightForRowInSection(this, row, section);
      }
      tops[section][rows] = y;
    }
    headerViews = headers;
    rowTops = tops;
    contentHeight = y;
  }

  /**
   * Shows the cells of the rows inside the visible area, places them and the section headers,
   * and gives back the cells that left it.
   *
   * @param notify whether the delegate is told when the set of cells shown changed
   * @param reload whether every cell shown is given back and asked for again
   */
  void layoutVisibleCells(boolean notify, boolean reload) {
    float top = getContentOffset().y();
    layoutCells(top, top + getSize().height(), notify, reload);
  }

  @Override
  void didScroll(@Nonnull Point previousOffset) {
    super.didScroll(previousOffset);
    // An animated scroll passes over the rows between both offsets, so they are shown as well.
    float top = getContentOffset().y();
    layoutCells(Math.min(top, previousOffset.y()), Math.max(top, previousOffset.y()) + getSize().height(), true, false);
  }

  @Override
  void endDecelerating() {
    super.endDecelerating();
    layoutVisibleCells(true, false);
  }

  private void layoutCells(float top, float bottom, boolean notify, boolean reload) {
    boolean changed = false;
    if (reload) {
      changed = !visibleCells.isEmpty();
      dropCells();
    }
    if (rowTops == null) {
      measureRows();
    }
    float width = getSize().width();
    float[][] tops = rowTops;
    Iterator<Map.Entry<IndexPath, TableViewCell>> entries = visibleCells.entrySet().iterator();
    while (entries.hasNext()) {
      Map.Entry<IndexPath, TableViewCell> entry = entries.next();
      IndexPath indexPath = entry.getKey();
      if (tops[indexPath.section()][indexPath.row() + 1] <= top || bottom <= tops[indexPath.section()][indexPath.row()]) {
        entries.remove();
        entry.getValue().removeFromSuperview();
        recycleCell(entry.getValue());
        changed = true;
      }
    }
    for (int section = 0; section < tops.length; section++) {
      View headerView = headerViews[section];
      if (headerView != null) {
        float height = headerView.getFrame().height();
        headerView.setFrame(0, tops[section][0] - height, width, height);
        if (headerView.getSuperview() != this) {
          addSubview(headerView);
        }
      }
      for (int row = 0; row + 1 < tops[section].length; row++) {
        float rowTop = tops[section][row];
        float rowBottom = tops[section][row + 1];
        if (top < rowBottom && rowTop < bottom) {
          IndexPath indexPath = IndexPath.forRowInSection(row, section);
          TableViewCell cell = visibleCells.get(indexPath);
          if (cell == null) {
            cell = showCell(indexPath);
            changed = true;
          }
          cell.setFrame(0, rowTop, width, rowBottom - rowTop);
        }
      }
    }
    if (changed && notify) {
      getEffectiveDelegate().tableViewDidChangeVisibleCells(this);
    }
  }

  @Nonnull
  private TableViewCell showCell(@Nonnull IndexPath indexPath) {
    TableViewCell cell = dataSource.tableViewCellForRowAtIndexPath(this, indexPath);
    // A data source that keeps its own cells hands back a cell that may still wait for reuse.
    String identifier = cell.getReuseIdentifier();
    if (identifier != null && reusableCells.containsKey(identifier)) {
      reusableCells.get(identifier).remove(cell);
    }
    visibleCells.put(indexPath, cell);
    if (cell.getSuperview() != this) {
      addSubview(cell);
    }
    cell.setSeparatorStyle(separatorStyle);
    cell.setSelected(indexPath.equals(selectedIndexPath));
    getEffectiveDelegate().tableViewWillDisplayCellForRowAtIndexPath(this, cell, indexPath);
    return cell;
  }

  /**
   * Puts a cell that is no longer shown aside for reuse under its reuse identifier.
   */
  void recycleCell(@Nonnull TableViewCell cell) {
    String identifier = cell.getReuseIdentifier();
    if (identifier != null) {
      ArrayDeque<TableViewCell> queue = reusableCells.get(identifier);
      if (queue == null) {
        queue = new ArrayDeque<>();
        reusableCells.put(identifier, queue);
      }
      queue.add(cell);
    }
  }

  /**
   * A cell's pointer start. The table follows the pointer like one on itself, so that a drag
   * starting on a cell scrolls the table and cancels the cell's press.
   */
  void cellPointerStart(@Nonnull TableViewCell cell, @Nonnull Point startPointInCell, @Nonnull PointerEvent event) {
    trackStart(event);
  }

  void cellPointerMove(@Nonnull TableViewCell cell, @Nullable Point startPointInCell, @Nonnull PointerEvent event) {
    trackMove(event);
  }

  void cellPointerEnd(@Nonnull TableViewCell cell, @Nullable Point startPointInCell, @Nonnull PointerEvent event) {
    trackEnd(event);
  }

  /**
   * A cell's pointer cancel. The cancel that the table's own capture sends to the cell leaves the
   * drag running.
   */
  void cellPointerCancel(@Nonnull TableViewCell cell, @Nullable Point startPointInCell, @Nullable PointerEvent event) {
    if (!isDragging()) {
      trackCancel();
    }
  }
}
