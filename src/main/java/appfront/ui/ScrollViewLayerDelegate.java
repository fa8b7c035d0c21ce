package appfront.ui;

import appfront.layer.ScrollLayer;
import appfront.layer.ScrollLayerDelegate;

import javax.annotation.Nonnull;

/**
 * Passes the scroll events that the layer reports (scrolling done by the layer's peer) on to the
 * scroll view and its delegate.
 */
class ScrollViewLayerDelegate extends ScrollLayerDelegate {

  final ScrollView scrollView;

  ScrollViewLayerDelegate(ScrollView scrollView) {
    this.scrollView = scrollView;
  }

  @Override
  public void scrollLayerDidScroll(@Nonnull ScrollLayer scrollLayer) {
    // The offset before the peer moved is not known here, so the current one stands for it.
    scrollView.didScroll(scrollView.getContentOffset());
  }

  @Override
  public void scrollLayerWillBeginDragging(@Nonnull ScrollLayer scrollLayer) {
    if (scrollView.delegate != null) {
      scrollView.delegate.scrollViewWillBeginDragging(scrollView);
    }
  }

  @Override
  public void scrollLayerDidEndDragging(@Nonnull ScrollLayer scrollLayer, boolean decelerate) {
    if (scrollView.delegate != null) {
      scrollView.delegate.scrollViewDidEndDragging(scrollView, decelerate);
    }
  }

  @Override
  public void scrollLayerWillBeginDecelerating(@Nonnull ScrollLayer scrollLayer) {
    if (scrollView.delegate != null) {
      scrollView.delegate.scrollViewWillBeginDecelerating(scrollView);
    }
  }

  @Override
  public void scrollLayerDidEndDecelerating(@Nonnull ScrollLayer scrollLayer) {
    if (scrollView.delegate != null) {
      scrollView.delegate.scrollViewDidEndDecelerating(scrollView);
    }
  }
}
