package appfront.ui;

import appfront.animation.TimingFunction;
import appfront.animation.Transaction;
import appfront.event.KeyEvent;
import appfront.executor.Executor;
import appfront.executor.Future;
import appfront.executor.Priority;
import appfront.executor.ScheduledFuture;
import appfront.layer.ScrollLayer;
import appfront.math.Point;
import appfront.math.Rect;

import com.lanrotro.appfront.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** KeyNavigator is responsible for moving the focus on the key press. */
class KeyNavigator {
  /** Interval in seconds of the key repetition while a direction key is held. */
  static final double FOCUS_KEY_REPEAT_DURATION = 0.15;
  /** Time for the key press repetition to begin. */
  private static final double FOCUS_KEY_REPEAT_START = 0.50;
  /** Delay and interval in seconds of the focus updates while a scroll animation runs. */
  private static final double FOCUS_KEY_SLOW_REPEAT_START = 0.03;
  
  /** The duration of the keyboard scroll animation per scroll step. */
  static final double FOCUS_KEY_ANIMATION_DURATION = 0.20;
  /** Duration per scroll step of the constant speed part of a long scroll animation. */
  private static final double FOCUS_KEY_LINEAR_DURATION = 0.25;
  /** The scale of the page when scrolling using the keyboard. How much of a page is scrolled. */
  private static final float FOCUS_KEY_SCROLLING_SCALE = 0.25f;
  /** Number of scroll steps spent on easing in and out. */
  private static final double FOCUS_AXIS_SCALE = 2.0;
  /** Fraction of the distance at which the animation control points lie. */
  private static final double FOCUS_KEY_CONTROL_SCALE = 0.52;
  
  @Nonnull private final Window window;
  /**
   * Holds either the held-key repeat schedule or, during a smooth scroll, the animation's
   * completion future. stopRepeat cancels whichever of the two is stored.
   */
  @Nullable Future<?> repeatFuture;
  /**
   * Direction of the key being repeated or of the running smooth scroll. A new press in this
   * direction is ignored.
   */
  @Nullable private KeyDirection pendingDirection;
  
  @Nonnull FocusTracker focusTracker;
  @Nonnull private FocusCandidateFinder candidateFinder;
  
  public KeyNavigator(@Nonnull Window window) {
    this.window = window;
    focusTracker = new FocusTracker(window);
    candidateFinder = new FocusCandidateFinder(window);
  }
  
  public void onViewRemoved(@Nonnull View view) {
    focusTracker.onViewRemoved(view);
  }
  
  public void onKeyPressed(@Nonnull KeyEvent event) {
    KeyDirection direction = KeyDirection.directionOf(event);
    // The system's own key repeats are dropped because holding a key is handled by the scheduled
    // repeat below.
    if (event.isRepeat() || !window.isKeyInterfaceControlEnabled() ||
        direction == null || direction == pendingDirection) return;
    
    // Must run before pendingDirection is set, since stopRepeat clears it.
    stopRepeat();
    pendingDirection = direction;
    // The first move is not a repeat, so with no target it scrolls by one step instead of to the
    // end.
    moveFocus(direction, false);
    // repeat focus movement on hold, begins after a short break and then repeats shortly after
    repeatFuture = Executor.currentExecutor().scheduleAtFixedRate(
        new KeyRepeatTask(this, direction), FOCUS_KEY_REPEAT_START, FOCUS_KEY_REPEAT_DURATION,
        false, Priority.INPUT);
  }
  
  public void onKeyReleased(@Nonnull KeyEvent event) {
    KeyDirection direction = KeyDirection.directionOf(event);
    // Releasing any key other than the pending one leaves the repetition running.
    if (direction != null && direction == pendingDirection)
      stopRepeat();
  }
  
  void moveFocus(@Nonnull KeyDirection direction, boolean repeat) {
    // Refreshes the focus root and rects first, in case the first responder changed by other means
    // since the last move.
    focusTracker.updateFocusRoot();
    
    // find the next first responder, or make the ScrollView scroll if there is none
    View scrollableView = findScrollViewInDirection(direction);
    // On a single press the visible-area check is shifted by one scroll step. Repeats check
    // against the content offset as it is.
    View focusTarget = findFocusTarget(scrollableView, direction, !repeat);
    // With no target, the nearest ScrollView that can still move this way is scrolled. When only
    // the window is left nothing can move, so the repetition ends.
    if (focusTarget == null) {
      if (scrollableView instanceof ScrollView) {
        if (repeat)
          scrollSmoothly((ScrollView) scrollableView, direction);
        else
          scrollByPage((ScrollView) scrollableView, direction);
      } else {
        stopRepeat();
      }
    } else {
      // The rects follow only if the view actually took the focus.
      if (focusTarget.becomeFirstResponder())
        focusTracker.updateRects(focusTarget, direction);
      
      // Searched again after the move, because the new first responder may sit in a different
      // ScrollView.
      if (repeat) { // keep scrolling if no further target follows in this direction
        View nextScrollableView = findScrollViewInDirection(direction);
        // Passing false makes the visibility check strict. The smooth scroll then replaces the key
        // repetition.
        if (nextScrollableView instanceof ScrollView && findFocusTarget(nextScrollableView,
            direction, false) == null) {
          scrollSmoothly((ScrollView) nextScrollableView, direction);
        }
      }
    }
  }
  
  /** Returns whether the subview lies beyond the visible area of the scroll view in the given direction. */
  private static boolean isOutsideVisibleArea(@Nonnull View superview, @Nonnull View subview,
      @Nonnull KeyDirection direction, boolean scrollAnimation) {
    // Views outside a ScrollView are never treated as hidden, and neither are subviews whose
    // position is unknown.
    if (!(superview instanceof ScrollView)) return false;
    ScrollView scrollView = (ScrollView) superview;
    Point position = scrollView.positionOf(subview);
    if (position == null) return false;
    
    // With scrollAnimation each comparison is shifted by one scroll step, a quarter of the size
    // rounded: 150 for a 600 high view.
    float scaleWidth = scrollAnimation ? (float) Math.round(scrollView.getSize().width() *
        FOCUS_KEY_SCROLLING_SCALE) : 0f;
    float scaleHeight = scrollAnimation ? (float) Math.round(scrollView.getSize().height() *
        FOCUS_KEY_SCROLLING_SCALE) : 0f;
    
    switch (direction) {
      case UP:
        return position.y() < scrollView.getContentOffset().y() - scaleHeight;
      case LEFT:
        return position.x() < scrollView.getContentOffset().x() + scaleWidth;
      case DOWN:
        return scrollView.getContentOffset().y() < position.y() - scaleHeight;
      case RIGHT:
        return scrollView.getContentOffset().x() < position.x() + scaleWidth;
      default: throw new IllegalStateException();
    }
  }
  
  private static void scrollByPage(@Nonnull ScrollView scrollView, @Nonnull KeyDirection direction) {
    float offsetX = 0f;
    float offsetY = 0f;
    // One scroll step is a quarter of the visible size, rounded: a 600 high view steps 150.
    float width = (float) Math.round(scrollView.getSize().width() * FOCUS_KEY_SCROLLING_SCALE);
    float height = (float) Math.round(scrollView.getSize().height() * FOCUS_KEY_SCROLLING_SCALE);
    
    switch (direction) {
      case UP:    offsetY = -height; break;
      case LEFT:  offsetX = -width; break;
      case DOWN:  offsetY = height; break;
      case RIGHT: offsetX = width; break;
      default: throw new IllegalStateException();
    }
    
    // Clamped to 0 up to the content size minus the view size. Content smaller than the view
    // clamps to 0 because max is applied last.
    offsetX = Math.max(0, Math.min(scrollView.getContentSize().width() - scrollView.getSize().width(),
        offsetX + scrollView.getContentOffset().x()));
    offsetY = Math.max(0, Math.min(scrollView.getContentSize().height() - scrollView.getSize().height(),
        offsetY + scrollView.getContentOffset().y()));
    
    // Duration scales with the steps actually moved. If clamping leaves 75 of a 150 step, the
    // scale is 0.5 and the animation takes 0.1 s.
    float animationScale = Math.abs(scrollView.getContentOffset().x() - offsetX) / width;
    animationScale += Math.abs(scrollView.getContentOffset().y() - offsetY) / height;
    
    scrollView.setContentOffset(offsetX, offsetY)
        .withAnimation(FOCUS_KEY_ANIMATION_DURATION * animationScale, ScrollView.defaultTimingFunction);
  }

  /** Animates a scroll to the end of the content in the given direction. */
  private void scrollSmoothly(@Nonnull ScrollView scrollView, @Nonnull KeyDirection direction) {
    // calculate the target position of the animation
    float offsetX = direction == KeyDirection.RIGHT ?
        scrollView.getContentSize().width() - scrollView.getSize().width() : 0f;
    // Only DOWN targets the far end vertically, as only RIGHT does horizontally. Every other
    // direction targets 0 on that axis.
    float offsetY = direction == KeyDirection.DOWN ?
        scrollView.getContentSize().height() - scrollView.getSize().height() : 0f;
    
    float pageWidth = (float) Math.round(scrollView.getSize().width() * FOCUS_KEY_SCROLLING_SCALE);
    float pageHeight = (float) Math.round(scrollView.getSize().height() * FOCUS_KEY_SCROLLING_SCALE);
    
    // distance to the target in scroll steps
    Point offset = scrollView.getContentOffset();
    // For example, 750 still to go with a 150 step gives 5 steps.
    float animationScale = Math.abs(offset.x() - offsetX) / pageWidth;
    animationScale += Math.abs(offset.y() - offsetY) / pageHeight;
    
    double duration;
    float keyTime;
    // The threshold is 2 × 0.52 = 1.04 steps.
    if (animationScale <= FOCUS_AXIS_SCALE * FOCUS_KEY_CONTROL_SCALE) {
      // short distances only ease in and out
      duration = FOCUS_KEY_ANIMATION_DURATION * animationScale;
      // A keyTime of 0.5 makes the linear segment zero length, so the curve eases in for the first
      // half and out for the second.
      keyTime = 0.5f;
    } else {
      // longer distances scroll at a constant speed between easing in and out
      duration = FOCUS_KEY_ANIMATION_DURATION * FOCUS_AXIS_SCALE + FOCUS_KEY_LINEAR_DURATION *
          (animationScale - FOCUS_AXIS_SCALE * FOCUS_KEY_CONTROL_SCALE);
      // Duration is 0.4 s at the threshold and grows by 0.25 s per further step. 5 steps give 0.4
      // + 0.25 × 3.96 = 1.39 s and a keyTime of 0.2 / 1.39 ≈ 0.14. Duration exceeds 0.4 here, so
      // keyTime stays below 0.5 and the key times stay ordered.
      keyTime = (float) (FOCUS_KEY_ANIMATION_DURATION / duration);
    }
    
    // control point offsets, based on at most one scroll step of the distance
    float controlX = (float) ((direction == KeyDirection.LEFT ? -1 : 1) *
        Math.min(pageWidth, Math.abs(offset.x() - offsetX) / 2.0F) * FOCUS_KEY_CONTROL_SCALE);
    // Control points sit at most 0.52 of a step from each end: a 150 step over 750 gives 78. The
    // sign follows LEFT for x and UP for y.
    float controlY = (float) ((direction == KeyDirection.UP ? -1 : 1) *
        Math.min(pageHeight, Math.abs(offset.y() - offsetY) / 2.0F) * FOCUS_KEY_CONTROL_SCALE);
    
    // The completion future is requested between begin and commit, together with the animation it
    // waits for.
    Transaction.begin();
    Future<Void> future = Transaction.awaitCompletion();
    // The model offset jumps to the target, and the keyframe animation carries the visible origin
    // there from the current offset.
    scrollView.setContentOffset(offsetX, offsetY);
    scrollView.getLayer().addAnimation(ScrollLayer.scrollOriginProperty
        .keyframeAnimationBuilder(new Point[] {
            offset, // current position
            Point.create(offset.x() + controlX, offset.y() + controlY), // control point 1
            Point.create(offsetX - controlX, offsetY - controlY), // control point 2
            Point.create(offsetX, offsetY) // target position
        })
        .keyTimes(
            0.0F,
            keyTime,
            1.0F - keyTime,
            1.0F
        )
        .timingFunctions(
            TimingFunction.EASE_IN,
            TimingFunction.LINEAR,
            TimingFunction.EASE_OUT
        )
        .duration(duration)
        .build()
    );
    Transaction.commit();
    
    // repeat a focus calculation while the animation happens
    ScheduledFuture scrollToken = Executor.currentExecutor().scheduleWithFixedDelay(
        new ScrollFocusTask(this, scrollView, direction), FOCUS_KEY_SLOW_REPEAT_START,
        FOCUS_KEY_SLOW_REPEAT_START, Priority.BACKGROUND);
    // resume the key repetition once the animation ends
    future.done(new ScrollAnimationCallback(this, scrollToken, scrollView, controlX, controlY,
        offset, offsetX, offsetY, direction));
    
    // the scroll animation takes the place of the pending key repetition
    stopRepeat();
    // Storing the animation future lets a key release or another key cancel the animation through
    // stopRepeat.
    repeatFuture = future;
    // Set after stopRepeat, which clears it. This keeps presses of the same key ignored while
    // scrolling.
    pendingDirection = direction;
  }

  /**
   * cancel(false) does not interrupt a task that is already running. pendingDirection is cleared
   * too, so callers must set it afterwards.
   */
  final void stopRepeat() {
    if (repeatFuture != null) {
      repeatFuture.cancel(false);
      repeatFuture = null;
    }
    pendingDirection = null;
  }

  /**
   * Finds the nearest {@link ScrollView}, starting from the first responder, that can still scroll
   * in the given direction, or returns the window if there is none.
   */
  @Nonnull
  private View findScrollViewInDirection(@Nonnull KeyDirection direction) {
    Responder firstResponder = window.getFirstResponder();
    View current;

    // Without a focused view the search starts at the first subview of the focus root. An empty
    // root yields the window.
    if (firstResponder instanceof View) {
      current = (View) firstResponder;
    } else {
      current = focusTracker.getFocusRoot().getFirstSubview();
      if (current == null) return window;
    }
    
    // The walk includes the starting view. Each continue jumps to the loop condition, so a
    // ScrollView already at its edge passes the search on to its superview.
    do {
      if (current instanceof ScrollView) {
        ScrollView scrollView = (ScrollView) current;
        switch (direction) {
          case UP:
            if (0f < scrollView.getContentOffset().y())
              return current;
            continue;
          case LEFT:
            if (0f < scrollView.getContentOffset().x())
              return current;
            continue;
          case DOWN:
            // DOWN needs the visible bottom to lie above the end of the content.
            if (scrollView.getContentOffset().y() + scrollView.getSize().height() <
                scrollView.getContentSize().height())
              return current;
            continue;
          case RIGHT:
            if (scrollView.getContentOffset().x() + scrollView.getSize().width() <
                scrollView.getContentSize().width())
              return current;
            continue;
          default: throw new IllegalStateException();
        }
      }
    } while ((current = current.getSuperview()) != null);
    // The window is returned in place of null, and callers test for ScrollView.
    return window;
  }
  
  /**
   * Finds a {@link View} that should receive the focus according to the specified
   * {@link KeyDirection}, or returns null.
   */
  @Nullable
  final View findFocusTarget(@Nonnull View scrollView, @Nonnull KeyDirection direction,
      boolean scrollAnimation) {
    Responder keyDelegate = window.getFirstResponder();
    // A first responder that refuses to resign blocks all movement. Without any first responder
    // the search goes on.
    if (keyDelegate != null && !keyDelegate.canResignFirstResponder()) return null;
    View result;
    
    if (keyDelegate instanceof View) {
      // An explicit next key view wins over the geometric search, with no visibility check. If it
      // cannot take the focus, the search below runs.
      Object keyView = ((View) keyDelegate).getNextKeyView(direction);
      if (keyView != null) {
        result = window.findViewFor(keyView);
        if (result != null && result.canBecomeFirstResponder()) return result;
      }
    }

    // Both rects are in window coordinates, like the frames the finder compares.
    Rect focusRect = focusTracker.getFocusRect();
    Rect axisRect = focusTracker.getAxisRect();
    
    result = candidateFinder.findBestCandidate(scrollView, direction, focusRect, axisRect);
    // prevent jumping to an invisible view
    if (result == null || !result.canBecomeFirstResponder() || isOutsideVisibleArea(scrollView,
        result, direction, scrollAnimation)) {
      result = null;
    } else {
      return result;
    }

    // retry only without a focus rect or from the scroll view itself
    if (focusRect != null && keyDelegate != scrollView) return null;
    // otherwise try again without the stored rects
    if (axisRect == null) return null;
    // This search starts from the window edge opposite the direction, e.g. the top for DOWN.
    result = candidateFinder.findBestCandidate(scrollView, direction, null, null);
    // prevent jumping to an invisible view
    if (result == null || !result.canBecomeFirstResponder() || isOutsideVisibleArea(scrollView,
        result, direction, scrollAnimation)) return null;
    return result;
  }
  
  /**
   * Keeps the best match in fields while the tree is walked. They are reset after each search, so
   * one finder serves one search at a time.
   */
  private static class FocusCandidateFinder {
    @Nonnull private final List<View> views = Preconditions.checkNotNull(Collections.<View>emptyList());
    @Nonnull private final Window window;
    
    private float bestAlignment = Float.POSITIVE_INFINITY;
    private float bestScore = Float.POSITIVE_INFINITY;
    @Nullable private View bestCandidate;
    
    public FocusCandidateFinder(@Nonnull Window window) {
      this.window = window;
    }
    
    /**
     * Returns the focusable view below the focus root that lies closest to the focus in the given
     * direction, or null if there is none.
     */
    @Nullable
    public View findBestCandidate(@Nonnull View focusRoot, @Nonnull KeyDirection direction,
        @Nullable Rect focusRect, @Nullable Rect axisRect) {
      // without stored rects both offsets start at the leading edge of the bounds
      boolean ignoreBounds = focusRect == null && axisRect == null;
      // Without an axis rect the window bounds serve as axis, and without a focus rect the axis
      // serves as focus.
      if (axisRect == null) axisRect = window.getBounds();
      if (focusRect == null) focusRect = axisRect;
      
      float minX, maxX;
      float minScoreOffset, maxScoreOffset;
      // Maps each direction onto a forward main axis. UP and LEFT negate coordinates so larger
      // always means further ahead. LEFT and RIGHT swap axes so minX and maxX always hold the
      // cross-axis extent.
      switch (direction) {
        case UP:
          minScoreOffset = -focusRect.maxY();
          // With rects, candidates are measured from the far edge of the focus. Without them both
          // offsets are the window edge opposite the direction.
          maxScoreOffset = ignoreBounds ? -focusRect.maxY() : -focusRect.minY();
            
          minX = axisRect.minX();
          maxX = axisRect.maxX();
          break;
        case LEFT:
          minScoreOffset = -focusRect.maxX();
          maxScoreOffset = ignoreBounds ? -focusRect.maxX() : -focusRect.minX();

          minX = axisRect.minY();
          maxX = axisRect.maxY();
          break;
        case DOWN:
          minScoreOffset = focusRect.minY();
          maxScoreOffset = ignoreBounds ? focusRect.minY() : focusRect.maxY();

          minX = axisRect.minX();
          maxX = axisRect.maxX();
          break;
        case RIGHT:
          minScoreOffset = focusRect.minX();
          maxScoreOffset = ignoreBounds ? focusRect.minX() : focusRect.maxX();

          minX= axisRect.minY();
          maxX = axisRect.maxY();
          break;
        default: throw new IllegalStateException();
      }
      
      // a search must not already be running
      if (bestCandidate != null) throw new IllegalStateException();
      // The first value is the middle of the focus along the main axis.
      searchSubviews(focusRoot, direction, (minScoreOffset + maxScoreOffset) / 2f,
          maxScoreOffset, minX, maxX);
      
      View optimalView = bestCandidate;
      // Reset before returning so the next search starts empty and the guard above passes.
      bestCandidate = null;
      bestScore = Float.POSITIVE_INFINITY;
      bestAlignment = Float.POSITIVE_INFINITY;
      return optimalView;
    }
    
    private void searchSubviews(@Nonnull View parentView, @Nonnull KeyDirection direction,
        float centerOffset, float maxScoreOffset, float minX, float maxX) {
      ViewController controller = parentView.getViewController();
      // A view presenting another controller, or one that is not interactive, is skipped with its
      // whole subtree.
      if (controller != null && controller.getPresentedViewController() != null) return;
      if (!parentView.isInteractive()) return;
      
      for (View subview = parentView.getFirstSubview(); subview != null; subview = subview.getNextSiblingView()) {
        // only views that can become focused are candidates
        if (subview.isInteractive() && subview.canBecomeKeyView() && subview.canBecomeFirstResponder()) {
          // Converted to window coordinates to match the focus and axis rects.
          Rect subrect = parentView.convertRectToView(subview.getFrame(), window);

          float subviewY, subviewX, subviewWidth, subviewHeight;
          // Same mapping as for the focus: subviewY and subviewWidth get the near and far edge
          // along the direction, subviewX and subviewHeight the cross-axis edges.
          switch (direction) {
            case UP:
              subviewY = -subrect.maxY();
              subviewWidth = -subrect.minY();
              subviewX = subrect.minX();
              subviewHeight = subrect.maxX();
              break;
            case LEFT:
              subviewY = -subrect.maxX();
              subviewWidth = -subrect.minX();

              subviewX = subrect.minY();
              subviewHeight = subrect.maxY();
              break;
            case DOWN:
              subviewY = subrect.minY();
              subviewWidth = subrect.maxY();

              subviewX = subrect.minX();
              subviewHeight = subrect.maxX();
              break;
            case RIGHT:
              subviewY = subrect.minX();
              subviewWidth = subrect.maxX();

              subviewX = subrect.minY();
              subviewHeight = subrect.maxY();
              break;
            default: throw new IllegalStateException();
          }

          // the subview lies ahead in the direction and not further off the axis than ahead
          if (maxScoreOffset < subviewWidth && centerOffset * 2 < subviewY + subviewWidth &&
              Math.max(0, Math.max(minX - subviewHeight, subviewX - maxX)) <=
                  Math.abs(subviewWidth - maxScoreOffset)) {
            // The centre test compares doubled values, so the candidate's midpoint must lie beyond
            // the focus's. Example: focus far edge 100, axis across 0..50, candidate 120..160
            // ahead and 60..90 across. Its gap of 10 is within its 60 lead, and with no overlap
            // its score is |140 − 100| + (60 − 25) × 2 = 110.
            float centerP = (minX + maxX) / 2f;
            float score;
            // Breaks ties by the distance between the candidate's cross-axis centre and the axis
            // centre.
            float alignment = Math.abs(centerP - (subviewX + subviewHeight) / 2f);

            // overlapping the axis: distance of the near edge
            if (minX < subviewHeight && subviewX < maxX)
              score = Math.abs(subviewY - maxScoreOffset);
            // otherwise: distance of the center plus the distance from the axis center
            else
              score = Math.abs((subviewWidth + subviewY) / 2f - maxScoreOffset) +
                  Math.max(0, Math.max(centerP - subviewHeight, subviewX - centerP)) * 2;

            // Scores within 1e-7 count as equal. With equal alignment, the view found first in the
            // walk stays.
            if (score < bestScore || Math.abs(score - bestScore) < 1e-07 &&
                  alignment < bestAlignment) {
              bestScore = score;
              bestAlignment = alignment;
              bestCandidate = subview;
            }
          }
        }
        // continue searching
        searchSubviews(subview, direction, centerOffset, maxScoreOffset, minX, maxX);
      }
    }
  }
  
  // tracks the focus root and the focus and axis rects in its coordinates
  static class FocusTracker {
    @Nonnull private final Window window;
    @Nonnull private View focusRoot;
    /**
     * Both rects are kept in focusRoot coordinates and converted to window coordinates on read.
     */
    @Nullable private Rect focusRect;
    @Nullable private Rect axisRect;
    
    public FocusTracker(@Nonnull Window window) {
      this.window = window;
      this.focusRoot = window;
    }
    
    @Nonnull public View getFocusRoot() {
      return focusRoot;
    }

    /** Returns a {@link Rect} relative to the window for the current focused view. */
    @Nullable public Rect getFocusRect() {
      return focusRect == null ? null : focusRoot.convertRectToView(Preconditions.checkNotNull(
          focusRect), window);
    }

    /** Returns a {@link Rect} relative to the window for the current axis. */
    @Nullable public Rect getAxisRect() {
      return axisRect == null ? null : focusRoot.convertRectToView(
          Preconditions.checkNotNull(axisRect), window);
    }
    
    public void onViewRemoved(@Nonnull View view) {
      // The rects are in the removed root's coordinates, so they are dropped along with it.
      if (focusRoot == view) {
        focusRoot = window;
        focusRect = null;
        axisRect = null;
      }
    }
    
    public void updateFocusRoot() {
      Responder responder = window.getFirstResponder();
      if (!(responder instanceof View)) return;
      View focusView = (View) responder;
      View superview = focusView.getSuperview();
      if (superview == null) return;
      
      // Stored state is kept while the first responder still matches the stored focus rect under
      // the same root, as after updateRects. Otherwise both rects restart from its frame.
      if (superview.convertRectToView(focusView.getFrame(), focusRoot).equals(focusRect) &&
          axisRect != null && focusView.isDescendantOfView(focusRoot)) return;
      // The new root is the nearest ScrollView above the focused view, or the window.
      focusRoot = findScrollAncestor(focusView, window);
      axisRect = superview.convertRectToView(focusView.getFrame(), focusRoot);
      focusRect = axisRect;
    }
    
    public void updateRects(@Nonnull View keyView, @Nonnull KeyDirection direction) {
      // if the keyView is inside a different scroll view, convert the stored rects to it
      if (!keyView.isDescendantOfView(focusRoot)) {
        // Converted before focusRoot changes, so the rects keep the same place on screen.
        View oldRoot = focusRoot;
        View newRoot = findScrollAncestor(keyView, window);
        
        if (axisRect != null)
          axisRect = oldRoot.convertRectToView(axisRect, newRoot);
        if (focusRect != null)
          focusRect = oldRoot.convertRectToView(focusRect, newRoot);
        focusRoot = newRoot;
      }
      
      Rect axis = axisRect;
      View superview = keyView.getSuperview();
      // Without an axis the focus rect stays as it is. The next search then uses the window bounds
      // as axis.
      if (axis == null || superview == null) {
        axisRect = null;
        return;
      }
      Rect frame = superview.convertRectToView(keyView.getFrame(), focusRoot);
      
      // create a new center axis and focus bounding rects
      switch (direction) {
        case UP:
        case DOWN:
          // A vertical move keeps the axis's horizontal extent, so repeated UP or DOWN presses
          // stay in the original column even when targets are narrower or shifted.
          focusRect = frame;
          axisRect = Rect.create(axis.x(), frame.y(), axis.width(), frame.height());
          break;
        case LEFT:
        case RIGHT:
          focusRect = frame;
          // Likewise, a horizontal move keeps the axis's vertical extent.
          axisRect = Rect.create(frame.x(), axis.y(), frame.width(), axis.height());
          break;
        default:
          axisRect = null;
          break;
      }
    }

    @Nonnull
    private static View findScrollAncestor(@Nullable View view, @Nonnull View root) {
      // The walk starts at the superview, so a ScrollView passed in is never its own ancestor. A
      // null view yields root.
      if (view == null) return root;
      while ((view = view.getSuperview()) != null) {
        if (view instanceof ScrollView) {
          return view;
        }
      }
      return root;
    }
  }
}
