package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Optional delegate of a ScrollView. Every method does nothing by default, so a subclass
 * overrides only the notifications it needs.
 */
public abstract class ScrollViewDelegate {

  /**
   * Tells the delegate that the content offset changed, by dragging, deceleration or code.
   */
  public void scrollViewDidScroll(@Nonnull ScrollView scrollView) {
  }

  /**
   * Tells the delegate that a drag of the content is about to begin.
   */
  public void scrollViewWillBeginDragging(@Nonnull ScrollView scrollView) {
  }

  /**
   * Tells the delegate that a drag ended.
   *
   * @param decelerate true if the content goes on moving, to slow down or to return inside its
   *     bounds.
   */
  public void scrollViewDidEndDragging(@Nonnull ScrollView scrollView, boolean decelerate) {
  }

  /**
   * Tells the delegate that the content starts to slow down after a drag.
   */
  public void scrollViewWillBeginDecelerating(@Nonnull ScrollView scrollView) {
  }

  /**
   * Tells the delegate that the content came to rest after a deceleration.
   */
  public void scrollViewDidEndDecelerating(@Nonnull ScrollView scrollView) {
  }
}
