package appfront.ui;

/**
 * Runs when a deceleration's animation has finished. A deceleration that a new drag or a later
 * deceleration replaced is no longer the view's current task, and its run does nothing.
 */
class ScrollDecelerationTask implements Runnable {

  final ScrollView scrollView;

  ScrollDecelerationTask(ScrollView scrollView) {
    this.scrollView = scrollView;
  }

  @Override
  public void run() {
    if (scrollView.decelerationTask == this) {
      scrollView.endDecelerating();
    }
  }
}
