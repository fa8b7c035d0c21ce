package appfront.ui;

import appfront.animation.TimingFunction;
import appfront.event.PointerEvent;
import appfront.layer.Layer;
import appfront.layer.ScrollLayer;
import appfront.math.Point;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.property.PropertyChange;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A view whose content can be larger than its bounds and is moved by dragging it.
 * <p>
 * The view is backed by a {@link ScrollLayer}: the content offset is the layer's scroll origin
 * and the content size its scroll size. A drag moves the content with the pointer, inside the
 * content bounds or, with stretching enabled, a little beyond them; on release the content slows
 * down with the pointer's speed and comes to rest inside its bounds.
 *
 * @see ScrollViewDelegate
 * @see ScrollViewAppearance
 */
public class ScrollView extends View {

  /**
   * The timing function of animated scrolls.
   */
  @Nonnull
  public static final TimingFunction defaultTimingFunction = TimingFunction.EASE_IN_OUT;

  /**
   * The distance the pointer must move before the view takes the pointer from its subviews.
   */
  private static final float DRAG_THRESHOLD = 10;
  /**
   * Beyond the content bounds a stretching drag moves the content by this part of the pointer's
   * movement.
   */
  private static final float STRETCH_FACTOR = 0.5f;
  /**
   * The time constant of the deceleration: a release at speed v travels v times this.
   */
  private static final float DECELERATION_TIME = 0.325f;
  /**
   * Below this speed, in points per second, a release does not decelerate.
   */
  private static final float MIN_VELOCITY = 20;
  /**
   * A pointer that rested this long before the release has no speed.
   */
  private static final double VELOCITY_TIMEOUT = 0.1;
  /**
   * The duration of the return into the content bounds.
   */
  private static final double BOUNCE_DURATION = 0.3;

  @Nullable
  ScrollViewDelegate delegate;

  /**
   * A pointer start was seen and its end is still to come. Only that pointer is followed.
   */
  private boolean tracking;
  private int trackedPointerId;
  /**
   * The drag passed the threshold and the view captured the pointer.
   */
  private boolean dragging;
  /**
   * Window location at the start of the drag and the content offset at that moment.
   */
  private float startX;
  private float startY;
  @Nonnull
  private Point startOffset = Point.ZERO;
  /**
   * The last pointer sample, and the content speed in points per second it gave.
   */
  private float lastX;
  private float lastY;
  private double lastTime;
  private float velocityX;
  private float velocityY;

  /**
   * The task that ends the running deceleration, or null when none runs.
   */
  @Nullable
  ScrollDecelerationTask decelerationTask;

  @Nonnull
  public static ScrollViewAppearance getAppearance() {
    return getAppearanceWhenContainedIn(null);
  }

  @Nonnull
  public static ScrollViewAppearance getAppearanceWhenContainedIn(
      @Nullable Class<? extends AppearanceContainer>... containerClasses) {
    ScrollViewAppearance appearance = (ScrollViewAppearance) AppearanceRegistry.getInstance().find(ScrollView.class,
        containerClasses);
    if (appearance == null) {
      appearance = new ScrollViewAppearance(ScrollView.class, containerClasses);
      AppearanceRegistry.getInstance().register(ScrollView.class, appearance);
    }
    return appearance;
  }

  public ScrollView(@Nonnull Rect frame) {
    super(frame);
    getScrollLayer().setScrollDelegate(new ScrollViewLayerDelegate(this));
  }

  @Nonnull
  @Override
  protected Layer createLayer() {
    return new ScrollLayer();
  }

  @Nonnull
  private ScrollLayer getScrollLayer() {
    return (ScrollLayer) getLayer();
  }

  /**
   * The delegate that is told of scrolling, or null.
   */
  @Nullable
  public ScrollViewDelegate getDelegate() {
    return delegate;
  }

  /**
   * The delegate that is told of scrolling, or null.
   */
  public void setDelegate(@Nullable ScrollViewDelegate delegate) {
    this.delegate = delegate;
  }

  /**
   * The point of the content shown at the top-left corner of the view.
   */
  @Nonnull
  public Point getContentOffset() {
    return getScrollLayer().getScrollOrigin();
  }

  /**
   * The point of the content shown at the top-left corner of the view. The offset is taken as
   * given, also outside the content bounds.
   */
  @Nonnull
  public PropertyChange setContentOffset(float x, float y) {
    Point previousOffset = getContentOffset();
    PropertyChange change = getScrollLayer().setScrollOrigin(x, y);
    didScroll(previousOffset);
    return change;
  }

  /**
   * The size of the content.
   */
  @Nonnull
  public Size getContentSize() {
    return getScrollLayer().getScrollSize();
  }

  /**
   * The size of the content.
   */
  @Nonnull
  public PropertyChange setContentSize(float width, float height) {
    return getScrollLayer().setScrollSize(width, height);
  }

  /**
   * Scrolls the least distance that shows the rectangle, given in content coordinates.
   */
  @Nonnull
  public PropertyChange scrollRectToVisible(@Nonnull Rect rect) {
    Point previousOffset = getContentOffset();
    PropertyChange change = getScrollLayer().scrollToRect(rect);
    didScroll(previousOffset);
    return change;
  }

  /**
   * Whether a drag may move the content beyond its bounds, from which it returns on release.
   */
  public boolean isStretchEnabled() {
    return getScrollLayer().isStretchEnabled();
  }

  /**
   * Whether a drag may move the content beyond its bounds, from which it returns on release.
   */
  public void setStretchEnabled(boolean stretchEnabled) {
    getScrollLayer().setStretchEnabled(stretchEnabled);
  }

  /**
   * Whether the content is being dragged.
   */
  public boolean isDragging() {
    return dragging;
  }

  /**
   * Whether the content is slowing down after a drag.
   */
  public boolean isDecelerating() {
    return decelerationTask != null;
  }

  /**
   * The position of a descendant's top-left corner in content coordinates, or null if the view is
   * not a descendant of this scroll view.
   */
  @Nullable
  public Point positionOf(@Nonnull View descendant) {
    if (descendant == this || !descendant.isDescendantOfView(this)) {
      return null;
    }
    return descendant.convertPointToView(descendant.getBounds().origin(), this);
  }

  /**
   * Called after each change of the content offset.
   */
  void didScroll(@Nonnull Point previousOffset) {
    if (delegate != null) {
      delegate.scrollViewDidScroll(this);
    }
  }

  @Override
  public void pointerStart(@Nonnull PointerEvent event) {
    trackStart(event);
    super.pointerStart(event);
  }

  @Override
  public void pointerMove(@Nonnull PointerEvent event) {
    trackMove(event);
    // A drag keeps the pointer to this view, so an enclosing scroll view does not drag too.
    if (!dragging) {
      super.pointerMove(event);
    }
  }

  @Override
  public void pointerEnd(@Nonnull PointerEvent event) {
    boolean wasDragging = dragging;
    trackEnd(event);
    if (!wasDragging) {
      super.pointerEnd(event);
    }
  }

  @Override
  public void pointerCancel(@Nonnull PointerEvent event) {
    boolean wasDragging = dragging;
    trackCancel();
    if (!wasDragging) {
      super.pointerCancel(event);
    }
  }

  /**
   * Starts following a pointer. The window hands the start to the scroll view before the subview
   * under the pointer, and the subview's start comes here again: a start while a pointer is
   * followed is that repeat, or a second pointer, and is ignored.
   */
  void trackStart(@Nonnull PointerEvent event) {
    if (tracking) {
      return;
    }
    tracking = true;
    trackedPointerId = event.getPointerId();
    startX = lastX = event.getLocationInWindowX();
    startY = lastY = event.getLocationInWindowY();
    lastTime = event.getTimestamp();
    velocityX = velocityY = 0;
    // A touch stops a running deceleration where its animation is headed.
    if (decelerationTask != null) {
      endDecelerating();
    }
    startOffset = getContentOffset();
  }

  /**
   * Moves the content with the pointer once the pointer went past the threshold along an axis on
   * which the content is larger than the view. The view then captures the pointer, and the window
   * cancels it for the subviews.
   */
  void trackMove(@Nonnull PointerEvent event) {
    if (!tracking || event.getPointerId() != trackedPointerId) {
      return;
    }
    float x = event.getLocationInWindowX();
    float y = event.getLocationInWindowY();
    boolean horizontal = canScrollHorizontally();
    boolean vertical = canScrollVertically();
    if (!dragging) {
      if (!getScrollLayer().isScrollEnabled() ||
          !(horizontal && DRAG_THRESHOLD < Math.abs(x - startX)) && !(vertical && DRAG_THRESHOLD < Math.abs(y - startY))) {
        return;
      }
      dragging = true;
      event.capturePointer(this);
      // The drag starts where the threshold was passed, so the content does not jump.
      startX = x;
      startY = y;
      startOffset = getContentOffset();
      if (delegate != null) {
        delegate.scrollViewWillBeginDragging(this);
      }
    }
    double elapsed = event.getTimestamp() - lastTime;
    if (0 < elapsed) {
      // The content moves against the pointer.
      velocityX = (float) ((lastX - x) / elapsed);
      velocityY = (float) ((lastY - y) / elapsed);
    }
    lastX = x;
    lastY = y;
    lastTime = event.getTimestamp();
    Size maximum = getMaximumOffset();
    setContentOffset(
        horizontal ? dragOffset(startOffset.x() + startX - x, maximum.width()) : startOffset.x(),
        vertical ? dragOffset(startOffset.y() + startY - y, maximum.height()) : startOffset.y());
  }

  /**
   * Ends following the pointer. A drag goes on as a deceleration with the pointer's last speed,
   * and ends inside the content bounds.
   */
  void trackEnd(@Nonnull PointerEvent event) {
    if (!tracking || event.getPointerId() != trackedPointerId) {
      return;
    }
    tracking = false;
    if (dragging) {
      dragging = false;
      if (VELOCITY_TIMEOUT < event.getTimestamp() - lastTime) {
        velocityX = velocityY = 0;
      }
      settle(canScrollHorizontally() ? velocityX : 0, canScrollVertically() ? velocityY : 0);
    }
  }

  /**
   * Ends following the pointer without a release: a drag comes to rest inside the content bounds.
   */
  void trackCancel() {
    tracking = false;
    if (dragging) {
      dragging = false;
      settle(0, 0);
    }
  }

  /**
   * Ends a drag: moves the content on by the distance the speed carries it, kept inside the
   * content bounds, and tells the delegate.
   */
  private void settle(float speedX, float speedY) {
    float speed = (float) Math.hypot(speedX, speedY);
    if (speed < MIN_VELOCITY) {
      speedX = speedY = 0;
    }
    Point offset = getContentOffset();
    Size maximum = getMaximumOffset();
    float targetX = clamp(offset.x() + speedX * DECELERATION_TIME, maximum.width());
    float targetY = clamp(offset.y() + speedY * DECELERATION_TIME, maximum.height());
    boolean decelerate = targetX != offset.x() || targetY != offset.y();
    if (delegate != null) {
      delegate.scrollViewDidEndDragging(this, decelerate);
    }
    if (decelerate) {
      // The speed fades exponentially until it drops below the minimum; a return into the bounds
      // alone takes the bounce duration.
      double duration = speed < MIN_VELOCITY ? BOUNCE_DURATION :
          Math.max(BOUNCE_DURATION, DECELERATION_TIME * Math.log(speed / MIN_VELOCITY));
      ScrollDecelerationTask task = new ScrollDecelerationTask(this);
      decelerationTask = task;
      if (delegate != null) {
        delegate.scrollViewWillBeginDecelerating(this);
      }
      setContentOffset(targetX, targetY).withAnimation(duration, TimingFunction.EASE_OUT);
      getExecutor().execute(task, duration);
    }
  }

  /**
   * Ends the running deceleration and tells the delegate.
   */
  void endDecelerating() {
    decelerationTask = null;
    if (delegate != null) {
      delegate.scrollViewDidEndDecelerating(this);
    }
  }

  private boolean canScrollHorizontally() {
    return getSize().width() < getContentSize().width();
  }

  private boolean canScrollVertically() {
    return getSize().height() < getContentSize().height();
  }

  /**
   * The largest content offset on each axis; the smallest is 0.
   */
  @Nonnull
  private Size getMaximumOffset() {
    return Size.create(Math.max(0, getContentSize().width() - getSize().width()),
        Math.max(0, getContentSize().height() - getSize().height()));
  }

  /**
   * The offset a drag gives: kept inside 0 to maximum, or beyond it by a part of the distance when
   * stretching is enabled.
   */
  private float dragOffset(float offset, float maximum) {
    if (offset < 0) {
      return isStretchEnabled() ? offset * STRETCH_FACTOR : 0;
    }
    if (maximum < offset) {
      return isStretchEnabled() ? maximum + (offset - maximum) * STRETCH_FACTOR : maximum;
    }
    return offset;
  }

  private static float clamp(float offset, float maximum) {
    return Math.max(0, Math.min(maximum, offset));
  }
}
