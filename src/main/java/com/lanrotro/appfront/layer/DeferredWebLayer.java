/*
 * Wraps a web layer that may not exist yet: until attachNode takes a delegate from a LayerNode,
 * control calls are dropped, queries give neutral answers, and the callback, latest load and
 * visibility are held back. attachNode replays them in order: callback, then pending load, then
 * visibility. Loads go through runWhenReady as PendingLoadData or PendingLoadUrl objects that read
 * the delegate field when they run. release disposes the delegate and returns to the detached
 * state.
 */
package com.lanrotro.appfront.layer;

import appfront.graphics.Image;
import appfront.ui.WebView;


import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Web layer that forwards to a delegate once one is attached and keeps calls made before that.
 */
public class DeferredWebLayer implements WebLayer {

  /**
   * Package-private so the pending load runnables can read it at run time; null means detached,
   * and the forwarding methods check it first.
   */
  WebLayer delegate;

  /**
   * A single slot: a second load queued before attachment replaces the first, so only the latest
   * loadData or loadUrl is replayed.
   */
  private Runnable pendingAction;

  private WebViewDelegate pendingCallback;

  /**
   * Only setVisible writes it and nothing clears it, so it holds the last setVisible argument even
   * after attachment.
   */
  private boolean pendingVisibility;

  @Override
  public LayerSurface2 attachNode(LayerNode layerObject) {
    // A null node detaches: delegate becomes null and nothing is replayed.
    delegate = layerObject == null ? null : layerObject.getWebLayer();
    if (delegate != null) {
      // The callback is set before the pending load runs, so it is in place when that load starts.
      if (pendingCallback != null) {
        delegate.setCallback(pendingCallback);
        pendingCallback = null;
      }
      if (pendingAction != null) {
        pendingAction.run();
        pendingAction = null;
      }
      // Only a remembered true is replayed; if the last setVisible before attachment passed false,
      // the delegate gets no visibility call here.
      if (pendingVisibility) {
        delegate.setVisible(pendingVisibility);
      }
    }
    return delegate;
  }

  @Override
  public void release() {
    // Disposes the delegate and clears it, so later calls behave as detached until attachNode runs
    // again.
    if (delegate != null) {
      delegate.dispose();
      delegate = null;
    }
  }

  @Override
  public void dispose() {
    // Always throws; this layer is ended through release, which disposes the delegate.
    throw new IllegalStateException();
  }

  @Override
  public boolean isDisposed() {
    throw new IllegalStateException();
  }

  @Override
  public void setBounds(float x, float y, float width, float height) {
    if (delegate != null) {
      delegate.setBounds(x, y, width, height);
    }
  }

  @Override
  public void show() {
    if (delegate != null) {
      delegate.show();
    }
  }

  @Override
  public void setImage(Image image) {
    if (delegate != null) {
      delegate.setImage(image);
    }
  }

  private void runWhenReady(Runnable action) {
    if (delegate == null) {
      pendingAction = action;
    } else {
      action.run();
    }
  }

  @Override
  public void setCallback(WebViewDelegate callback) {
    if (delegate != null) {
      delegate.setCallback(callback);
    } else {
      pendingCallback = callback;
    }
  }

  @Override
  public boolean canGoBack() {
    return delegate != null && delegate.canGoBack();
  }

  @Override
  public boolean canGoForward() {
    return delegate != null && delegate.canGoForward();
  }

  @Override
  public boolean isLoading() {
    return delegate != null && delegate.isLoading();
  }

  @Override
  public String getUrl() {
    return delegate == null ? "" : delegate.getUrl();
  }

  @Override
  public void reload() {
    if (delegate != null) {
      delegate.reload();
    }
  }

  @Override
  public void stopLoading() {
    if (delegate != null) {
      delegate.stopLoading();
    }
  }

  @Override
  public void loadData(String baseUrl, String html) {
    runWhenReady(new PendingLoadData(this, baseUrl, html));
  }

  @Override
  public void loadUrl(String url, Map<String, String> headers) {
    // Copies headers so that caller changes after this call cannot reach a queued load. Null or
    // empty headers leave the copy empty.
    Map<String, String> headersCopy = new HashMap<>();
    if (headers != null && !headers.isEmpty()) {
      headersCopy.putAll(headers);
    }
    runWhenReady(new PendingLoadUrl(this, url, headersCopy));
  }

  @Override
  public void goBack() {
    if (delegate != null) {
      delegate.goBack();
    }
  }

  @Override
  public void goForward() {
    if (delegate != null) {
      delegate.goForward();
    }
  }

  @Override
  public void setScrollEnabled(boolean flag) {
    if (delegate != null) {
      delegate.setScrollEnabled(flag);
    }
  }

  @Override
  public <T> T findWidget(@Nonnull WebView view, @Nonnull Class<T> type) {
    return delegate == null ? null : delegate.findWidget(view, type);
  }

  /**
   * Remembers the visibility so that it is applied once a delegate is attached.
   *
   * @param visible whether the web view surface is visible.
   */
  @Override
  public void setVisible(boolean visible) {
    pendingVisibility = visible;
    if (delegate != null) {
      delegate.setVisible(visible);
    }
  }

}
