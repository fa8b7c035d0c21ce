/*
 * Receives the outcome of a smooth scroll animation and, on every path, cancels the periodic focus
 * task scheduled alongside it. On success it replaces the navigator's repeat future with a
 * fixed-rate task that moves focus at once, then every repeat interval, so a held key keeps
 * working after the scroll. On cancellation it may ease out toward the current offset shifted by
 * the control-point delta, so the scroll slows down instead of stopping abruptly.
 */
package appfront.ui;

import appfront.animation.TimingFunction;
import appfront.executor.Done;
import appfront.executor.Executor;
import appfront.executor.Priority;
import appfront.executor.ScheduledFuture;
import appfront.math.Point;

class ScrollAnimationCallback extends Done {
  final KeyNavigator navigator;
  private final ScheduledFuture scrollTask;
  private final ScrollView scrollView;
  
  private final float deltaX;
  private final float deltaY;
  private final Point origin;
  private final float targetX;
  private final float targetY;
  private final KeyDirection direction;
  
  ScrollAnimationCallback(KeyNavigator navigator, ScheduledFuture scrollTask,
      ScrollView scrollView, float deltaX, float deltaY, Point origin, float targetX,
      float targetY, KeyDirection direction) {
    this.navigator = navigator;
    this.scrollTask = scrollTask;
    this.scrollView = scrollView;
    this.deltaX = deltaX;
    this.deltaY = deltaY;
    this.origin = origin;
    this.targetX = targetX;
    this.targetY = targetY;
    this.direction = direction;
  }
  
  @Override
  public void didSuccess(Object result) {
    startRepeat((Void) result);
  }
  
  public void startRepeat(Void result) {
    navigator.stopRepeat();
    navigator.repeatFuture = Executor.currentExecutor().scheduleAtFixedRate(new AnimationEndRepeatTask(this,
            direction), 0.0, KeyNavigator.FOCUS_KEY_REPEAT_DURATION, false, Priority.INPUT);
    scrollTask.cancel(false);
  }
  
  @Override public void didFail(Throwable error) {
    scrollTask.cancel(false);
  }
  
  @Override public void didCancel() {
    // Only shifted offsets inside the box spanned by origin and target are used, so the ease-out
    // never overshoots either end; e.g. offset 100 plus deltaY 26 gives 126, accepted between
    // origin 0 and target 500.
    float currentX = scrollView.getContentOffset().x() + deltaX;
    float currentY = scrollView.getContentOffset().y() + deltaY;
    // ease out to the shifted offset if it lies between the origin and the target
    if (Math.min(origin.x(), targetX) <= currentX &&
        currentX <= Math.max(origin.x(), targetX) &&
        Math.min(origin.y(), targetY) <= currentY &&
        currentY <= Math.max(origin.y(), targetY))
      scrollView.setContentOffset(currentX, currentY)
          .withAnimation(KeyNavigator.FOCUS_KEY_ANIMATION_DURATION, TimingFunction.EASE_OUT);
    scrollTask.cancel(false);
  }
}
