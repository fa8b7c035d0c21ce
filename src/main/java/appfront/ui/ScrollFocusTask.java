/*
 * Runs repeatedly while a smooth scroll animation plays; each run refreshes the focus root, then
 * focuses a target found in the scrolling view, updating stored rects only when the view accepts
 * focus.
 */
package appfront.ui;

class ScrollFocusTask implements Runnable {
  final KeyNavigator navigator;
  private final ScrollView scrollView;
  private final KeyDirection direction;
  
  ScrollFocusTask(KeyNavigator navigator, ScrollView scrollView, KeyDirection direction) {
    this.navigator = navigator;
    this.scrollView = scrollView;
    this.direction = direction;
  }
  
  @Override
  public void run() {
    navigator.focusTracker.updateFocusRoot();
    View focusTarget = navigator.findFocusTarget(scrollView, direction, false);
    if (focusTarget != null && focusTarget.becomeFirstResponder())
      navigator.focusTracker.updateRects(focusTarget, direction);
  }
}
