package appfront.ui;

import appfront.event.Event;
import appfront.event.KeyCode;
import appfront.event.KeyEvent;
import appfront.event.PointerEvent;
import appfront.math.Color;
import appfront.math.Point;
import appfront.math.Rect;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A cell object displayed in a table view.
 *
 * @see TableViewAppearance
 */

public class TableViewCell extends View implements Highlightable {

  /**
   * This frame is shared by every cell and its content view until the table resizes them.
   */
  @Nonnull
  private static Rect defaultFrame = Rect.create(Point.ZERO, 320, 44);

  @Nullable
  private Color highlightColor;
  @Nullable
  private Color selectionColor;
  @Nullable
  private Color alternateBackgroundColor;
  @Nullable
  private Color alternateHighlightColor;
  @Nullable
  private Color alternateSelectionColor;
  /**
   * pressed records that a press began on this cell, by pointer or Enter. highlighted follows
   * whether the pointer is still inside while pressed.
   */
  private boolean highlighted;
  private boolean selected;
  /**
   * This is the pointer-start location in cell coordinates, passed back to the table on move, end
   * and cancel. It stays null until a pointer start inside a table.
   */
  @Nullable
  private Point lastPointerPoint;
  private boolean pressed;
  private boolean animatesAppearanceChanges = true;
  @Nonnull
  private TableViewCellSeparatorStyle separatorStyle = TableViewCellSeparatorStyle.NONE;
  @Nonnull
  private final TableViewCellStyle style;
  @Nullable
  private final String reuseIdentifier;
  @Nonnull
  private View contentView;

  @Nonnull
  public static TableViewCellAppearance getAppearance() {
    return getAppearanceWhenContainedIn(null);
  }

  @Nonnull
  public static TableViewCellAppearance getAppearanceWhenContainedIn(
      @Nullable Class<? extends AppearanceContainer>... containerClasses) {
    return getAppearanceOfSubclassWhenContainedIn(TableViewCell.class, containerClasses);
  }

  @Nonnull
  public static TableViewCellAppearance getAppearanceOfSubclass(@Nonnull Class<? extends TableViewCell> targetClass) {
    return getAppearanceOfSubclassWhenContainedIn(targetClass, null);
  }

  @Nonnull
  public static TableViewCellAppearance getAppearanceOfSubclassWhenContainedIn(
      @Nonnull Class<? extends TableViewCell> targetClass,
      @Nullable Class<? extends AppearanceContainer>... containerClasses) {
    TableViewCellAppearance appearance = (TableViewCellAppearance) AppearanceRegistry.getInstance().find(targetClass,
        containerClasses);
    if (appearance == null) {
      appearance = new TableViewCellAppearance(targetClass, containerClasses);
      AppearanceRegistry.getInstance().register(targetClass, appearance);
    }
    return appearance;
  }

  /**
   * Initializes cell with style and reuse identifier.
   */
  public TableViewCell(@Nonnull TableViewCellStyle style, @Nullable String reuseIdentifier) {
    super(defaultFrame);
    this.style = style;
    this.reuseIdentifier = reuseIdentifier;
    contentView = new View(defaultFrame);
    contentView.setAutoresizingMask(18);
    addSubview(contentView);
    // At construction there is no table view and so no index path. The initial colour is therefore
    // never an alternate one.
    layoutIfNeeded();
    updateBackgroundColor();
  }

  /**
   * A view displayed inside the cell, in which cell content can be placed.
   */
  @Nonnull
  public View getContentView() {
    return contentView;
  }

  /**
   * Prepares a reusable cell for reuse.
   * <p>
   * Does nothing by default; subclasses can override this method to reset cell attributes.
   */
  protected void prepareForReuse() {
  }

  /**
   * A string identifying the cell object if it is to be reused for drawing multiple times within a table view.
   */
  @Nullable
  public String getReuseIdentifier() {
    return reuseIdentifier;
  }

  @Override
  public boolean canBecomeKeyView() {
    return true;
  }

  @Override
  public boolean canBecomeFirstResponder() {
    return true;
  }

  /**
   * A table view object that contains the receiver.
   * <p>
   * If the receiver is contained within a table view, this property contains the parent table view; otherwise it
   * contains {@code null}.
   */
  @Nullable
  public TableView getTableView() {
    // Only a direct TableView superview counts.
    View superview = getSuperview();
    return superview instanceof TableView ? (TableView) superview : null;
  }

  /**
   * A location of the receiver in the associated table view.
   * <p>
   * If the receiver is contained within a table view, this property contains the index of the cell in the table view;
   * otherwise it contains {@code null}.
   */
  @Nullable
  public IndexPath getIndexPath() {
    TableView tableView = getTableView();
    return tableView == null ? null : tableView.indexPathForCell(this);
  }

  /**
   * The style of the cell.
   */
  @Nonnull
  public TableViewCellStyle getStyle() {
    return style;
  }

  /**
   * A Boolean value indicating whether to animate appearance changes in the cell.
   * <p>
   * Applies to highlight and selection changes. Default value is true.
   */
  public boolean animatesAppearanceChanges() {
    return animatesAppearanceChanges;
  }

  /**
   * A Boolean value indicating whether to animate appearance changes in the cell.
   * <p>
   * Applies to highlight and selection changes. Default value is true.
   */
  public void setAnimatesAppearanceChanges(boolean animatesAppearanceChanges) {
    this.animatesAppearanceChanges = animatesAppearanceChanges;
  }

  /**
   * The style of separator to draw for the top of a cell.
   * <p>
   * The default value is {@link TableViewCellSeparatorStyle#NONE}.
   */
  @Nonnull
  public TableViewCellSeparatorStyle getSeparatorStyle() {
    return separatorStyle;
  }

  /**
   * The style of separator to draw for the top of a cell.
   * <p>
   * The default value is {@link TableViewCellSeparatorStyle#NONE}.
   */
  public PropertyChange setSeparatorStyle(@Nonnull TableViewCellSeparatorStyle separatorStyle) {
    // Only the stored style changes; no layer is updated.
    this.separatorStyle = Preconditions.checkNotNull(separatorStyle);
    return PropertyChange.EMPTY;
  }

  @Nonnull
  @Override
  public PropertyChange setBackgroundColor(@Nullable Color backgroundColor) {
    // The override only shows when the cell is neither selected nor highlighted and no alternate
    // background applies.
    setBackgroundColorOverride(backgroundColor);
    return getRootLayer().setBackgroundColor(computeBackgroundColor());
  }

  @Nonnull
  private Color computeBackgroundColor() {
    // Precedence is selection, then highlight, then background. Within each, an odd row tries its
    // alternate colour first, and an instance value beats the appearance value. For example,
    // selected row 3 with no alternate selection colour anywhere falls to the selection colour.
    Color color = null;
    IndexPath indexPath = getIndexPath();
    // Rows are odd by index, so rows 1, 3, 5 use alternates. A cell outside a table is never
    // alternate.
    boolean alternate = indexPath != null && indexPath.row() % 2 != 0;
    if (selected) {
      if (alternate) {
        color = this.alternateSelectionColor == null ? TableViewCellAppearance.resolveAlternateSelectionColor(
            getAppearances()) : this.alternateSelectionColor;
      }
      if (color == null) {
        color = selectionColor == null ? TableViewCellAppearance.resolveSelectionColor(getAppearances()) :
            selectionColor;
      }
    }
    if (highlighted && color == null) {
      if (alternate) {
        color = this.alternateHighlightColor == null ? TableViewCellAppearance.resolveAlternateHighlightColor(
            getAppearances()) : this.alternateHighlightColor;
      }
      if (color == null) {
        color = highlightColor == null ? TableViewCellAppearance.resolveHighlightColor(getAppearances()) :
            highlightColor;
      }
    }
    if (color == null) {
      if (alternate) {
        color = this.alternateBackgroundColor == null ? TableViewCellAppearance.resolveAlternateBackgroundColor(
            getAppearances()) : this.alternateBackgroundColor;
      }
      if (color == null) {
        color = getBackgroundColorOverride();
        if (color == null) {
          color = Appearance.resolveBackgroundColor(getAppearances());
        }
      }
    }
    return color;
  }

  /**
   * The background color of the cell when the cell is highlighted.
   */
  @Nullable
  public Color getHighlightColor() {
    return highlightColor;
  }

  /**
   * The background color of the cell when the cell is highlighted.
   */
  @Nonnull
  public PropertyChange setHighlightColor(@Nullable Color highlightColor) {
    this.highlightColor = highlightColor;
    return getRootLayer().setBackgroundColor(computeBackgroundColor());
  }

  /**
   * The background color of the cell when the cell is selected.
   */
  @Nullable
  public Color getSelectionColor() {
    return selectionColor;
  }

  /**
   * The background color of the cell when the cell is selected.
   */
  @Nonnull
  public PropertyChange setSelectionColor(@Nullable Color selectionColor) {
    this.selectionColor = selectionColor;
    return getRootLayer().setBackgroundColor(computeBackgroundColor());
  }

  /**
   * The background color of the cell when the cell is not selected.<p> Alternate colors are applied to odd rows in the
   * list and will take precedence over the default background color.
   */
  @Nullable
  public Color getAlternateBackgroundColor() {
    return alternateBackgroundColor;
  }

  /**
   * The background color of the cell when the cell is not selected.<p> Alternate colors are applied to odd rows in the
   * list and will take precedence over the default background color.
   */
  @Nonnull
  public PropertyChange setAlternateBackgroundColor(@Nullable Color alternateBackgroundColor) {
    this.alternateBackgroundColor = alternateBackgroundColor;
    return getRootLayer().setBackgroundColor(computeBackgroundColor());
  }

  /**
   * The background color of the cell when the cell is highlighted.<p> Alternate colors are applied to odd rows in the
   * list
   * and will take precedence over the default highlight color.
   */
  @Nullable
  public Color getAlternateHighlightColor() {
    return alternateHighlightColor;
  }

  /**
   * The background color of the cell when the cell is highlighted.<p> Alternate colors are applied to odd rows in the
   * list
   * and will take precedence over the default highlight color.
   */
  @Nonnull
  public PropertyChange setAlternateHighlightColor(@Nullable Color alternateHighlightColor) {
    this.alternateHighlightColor = alternateHighlightColor;
    return getRootLayer().setBackgroundColor(computeBackgroundColor());
  }

  /**
   * The background color of the cell when the cell is selected.<p> Alternate colors are applied to odd rows in the list
   * and will take precedence over the default selection color.
   */
  @Nullable
  public Color getAlternateSelectionColor() {
    return alternateSelectionColor;
  }

  /**
   * The background color of the cell when the cell is selected.<p> Alternate colors are applied to odd rows in the list
   * and will take precedence over the default selection color.
   */
  @Nonnull
  public PropertyChange setAlternateSelectionColor(@Nullable Color alternateSelectionColor) {
    this.alternateSelectionColor = alternateSelectionColor;
    return getRootLayer().setBackgroundColor(computeBackgroundColor());
  }

  @Override
  public boolean isHighlighted() {
    return highlighted;
  }

  @Nonnull
  @Override
  public PropertyChange setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
    return setHighlightedRecursively(this, highlighted).composite(getRootLayer().setBackgroundColor(computeBackgroundColor()));
  }

  public boolean isSelected() {
    return selected;
  }

  @Nonnull
  public PropertyChange setSelected(boolean selected) {
    this.selected = selected;
    return getRootLayer().setBackgroundColor(computeBackgroundColor());
  }

  @Override
  public void keyDown(@Nonnull KeyEvent event) {
    // Enter only starts a highlight inside a table view, and preventDefault stops further handling
    // of that key.
    if (getTableView() == null) {
      super.keyDown(event);
    } else if (event.getCode() == KeyCode.ENTER) {
      beginHighlight();
      event.preventDefault();
    } else {
      super.keyDown(event);
    }
  }

  @Override
  public void keyUp(@Nonnull KeyEvent event) {
    // Enter selects only if a press began on this cell.
    if (pressed && event.getCode() == KeyCode.ENTER) {
      endHighlight();
      notifySelection(getTableView(), event);
    } else {
      super.keyUp(event);
    }
  }

  @Override
  public void pointerStart(@Nonnull PointerEvent event) {
    TableView tableView = getTableView();
    if (tableView != null) {
      // The point is stored before the table is notified so that later move, end and cancel calls
      // pass the same start point.
      lastPointerPoint = localPointForLocationInWindow(event.getLocationInWindow());
      tableView.cellPointerStart(this, lastPointerPoint, event);
      beginHighlight();
    }
    super.pointerStart(event);

  }

  private void beginHighlight() {
    setHighlighted(true);
    if (canBecomeFirstResponder()) {
      becomeFirstResponder();
    }
    pressed = true;
  }

  @Override
  public void pointerMove(@Nonnull PointerEvent event) {
    super.pointerMove(event);
    // Captured pointer events are left to whoever captured them.
    if (!event.isPointerCaptured()) {
      TableView tableView = getTableView();
      if (tableView != null) {
        tableView.cellPointerMove(this, lastPointerPoint, event);
      }
      // Highlighting follows the pointer while pressed. Only un-highlighting is animated, so
      // highlighting appears immediately.
      boolean highlighted = pressed && isInsideExpanded(event);
      if (highlighted != isHighlighted()) {
        PropertyChange change = setHighlighted(highlighted);
        if (animatesAppearanceChanges && !highlighted) {
          change.withAnimation();
        }
      }
    }
  }

  @Override
  public void pointerEnd(@Nonnull PointerEvent event) {
    // The highlight and pressed flag are cleared even for captured events, but selection is only
    // notified for uncaptured ones.
    super.pointerEnd(event);
    endHighlight();
    if (!event.isPointerCaptured()) {
      TableView tableView = getTableView();
      if (tableView != null) {
        tableView.cellPointerEnd(this, lastPointerPoint, event);
      }
      notifySelection(tableView, event);
    }
  }

  private void notifySelection(@Nullable TableView tableView, @Nonnull Event event) {
    IndexPath indexPath = getIndexPath();
    // Pointer events must end inside the cell; key events always pass.
    if (tableView != null && indexPath != null &&
        (!(event instanceof PointerEvent) || isInsideExpanded((PointerEvent) event))) {
      // The delegate decides whether the row is selected. The click notification is sent either
      // way.
      if (tableView.getEffectiveDelegate().tableViewShouldSelectRowAtIndexPathWithEvent(tableView, indexPath, event)) {
        PropertyChange change = tableView.selectRowAtIndexPath(indexPath);
        if (animatesAppearanceChanges) {
          change.withAnimation();
        }
      }
      tableView.getEffectiveDelegate().tableViewDidClickRowAtIndexPathWithEvent(tableView, indexPath, event);
    }
  }

  @Override
  public void pointerCancel(@Nonnull PointerEvent event) {
    super.pointerCancel(event);
    endHighlight();
    notifyCancel(event);
  }

  /**
   * The event may be null so the table can cancel a cell without a pointer event.
   */
  void notifyCancel(@Nullable PointerEvent event) {
    TableView tableView = getTableView();
    if (tableView != null) {
      tableView.cellPointerCancel(this, lastPointerPoint, event);
    }
  }

  /**
   * pressed is reset after un-highlighting, so a later move cannot re-highlight without a new
   * press.
   */
  private void endHighlight() {
    PropertyChange change = setHighlighted(false);
    if (animatesAppearanceChanges) {
      change.withAnimation();
    }
    pressed = false;
  }

  @Nonnull
  @Override
  PropertyChange updateBackgroundColorRecursively() {
    // Super runs first so the cell's computed colour is the last one set on the root layer.
    return super.updateBackgroundColorRecursively().composite(updateBackgroundColor());
  }

  @Nonnull
  PropertyChange updateBackgroundColor() {
    return getRootLayer().setBackgroundColor(computeBackgroundColor());
  }

}
