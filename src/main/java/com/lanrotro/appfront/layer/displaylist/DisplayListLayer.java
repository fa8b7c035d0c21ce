/*
 * Hosts one display-list surface on a native swap chain. It registers with the backend's render
 * context on construction, hands out layer objects of each LayerType bound to itself, and renders
 * through a shared DeferredLayerUpdate with BatchRenderer callbacks. layout keeps the bounds,
 * scale and pixel size. update redraws only when the layer is dirty or the update is forced and
 * the size is positive; otherwise it replays the cached output. After dispose, every guarded
 * accessor throws IllegalStateException.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.executor.ExecutorObject;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.runtime.Disposable;

import com.lanrotro.appfront.BatchRenderer;
import com.lanrotro.appfront.KeyframeAnimation;
import com.lanrotro.appfront.LayerCallback;
import com.lanrotro.appfront.layer.AssetLoader;
import com.lanrotro.appfront.layer.LayerEventHandler;
import com.lanrotro.appfront.layer.LayerNode;
import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.InteractiveLayer;
import com.lanrotro.appfront.layer.LayerType;
import com.lanrotro.appfront.layer.TextFieldLayer;
import com.lanrotro.appfront.layer.TextLabelLayer;
import com.lanrotro.appfront.layer.TouchListener;
import com.lanrotro.appfront.layer.WebLayer;
import com.lanrotro.appfront.layer.WebLayerHost;

import javax.annotation.Nonnull;

public class DisplayListLayer extends ExecutorObject
    implements Disposable, LayerNode {
  private int width, height;
  private @Nonnull Rect bounds = Rect.ZERO;
  private float scale;
  private boolean disposed;
  private @Nonnull final DisplayListItem host;
  private @Nonnull final DisplayListSink callbacks;
  private @Nonnull final NativeDisplayList2 backend;
  private @Nonnull final DisplayItem2 layerDelegate;
  /**
   * Set by markDirty and cleared by the next full render in update.
   */
  private boolean dirty;
  private @Nonnull LayerEventHandler presenter;

  public DisplayListLayer(
      @Nonnull DisplayListItem item, @Nonnull NativeDisplayList2 backend,
      @Nonnull LayerEventHandler presenter) {
    this.host = item;
    this.backend = backend;
    this.callbacks = new BatchRenderer(this);
    // The initial scale is taken from the item's getScale(). The first layout replaces it.
    this.scale = item.getScale();
    this.layerDelegate = new DeferredLayerUpdate(this, this, LayerType.NORMAL, true);
    this.presenter = presenter;
    backend.getContext().addLayer(this);
  }

  /**
   * Only the first call removes the layer from the context and refreshes the backend; repeat calls
   * just keep disposed true.
   */
  @Override
  public void dispose() {
    if (!disposed) {
      backend.getContext().removeLayer(this);
      backend.refresh();
    }
    disposed = true;
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  private void checkNotDisposed() {
    if (isDisposed()) {
      throw new IllegalStateException();
    }
  }

  public void markDirty() {
    checkNotDisposed();
    dirty = true;
  }

  @Nonnull
  public DisplayListItem getHost() {
    checkNotDisposed();
    return host;
  }

  @Nonnull
  public NativeDisplayList2 getBackend() {
    checkNotDisposed();
    return backend;
  }

  @Nonnull
  public DisplayListManager getRenderContext() {
    checkNotDisposed();
    return backend.getContext();
  }

  @Nonnull
  public Rect getBounds() {
    checkNotDisposed();
    return bounds;
  }

  /**
   * Bounds and scale are always stored. A non-positive size, or one equal to the current size,
   * skips the native resize and the presenter callback: going from 320x480 to 320x480 at a new
   * scale only updates the fields.
   */
  protected void layout(
      @Nonnull Rect r, float scale, int width, int height,
      @Nonnull EdgeInsets i, boolean visible, int pixelWidth) {
    checkNotDisposed();
    bounds = r;
    this.scale = scale;
    if (width > 0 && height > 0 && (this.width != width || this.height != height)) {
      this.width = width;
      this.height = height;
      backend.setNativeConfig(scale, width, height, pixelWidth);
      presenter.onLayout(this, r, i, visible);
    }
  }

  protected void notifyLayout(boolean displayed, Rect r, float alpha) {
    checkNotDisposed();
  }

  public float getScale() {
    checkNotDisposed();
    return scale;
  }

  /**
   * Returns the one shared delegate that update renders; the surface and layer accessors below
   * build a new DisplayItem2 on each call.
   */
  @Override
  public LayerProperties getPrimarySurface() {
    checkNotDisposed();
    return layerDelegate;
  }

  @Override
  public LayerProperties getSecondarySurface() {
    checkNotDisposed();
    return new DisplayItem2(this, LayerType.NORMAL, false);
  }

  @Override
  public TextLabelLayer getLayerTree() {
    checkNotDisposed();
    return new DisplayItem2(this, LayerType.TEXT, false);
  }

  @Override
  public InteractiveLayer bind(TouchListener l) {
    checkNotDisposed();
    return new DisplayItem2(this, LayerType.SCROLL, false, l, false, null);
  }

  @Override
  public TextFieldLayer openSession(boolean autocorrect, AssetLoader assetLoader) {
    checkNotDisposed();
    return new DisplayItem2(this, LayerType.TEXT_INPUT, false, null, autocorrect, assetLoader);
  }

  @Override
  public WebLayerHost getStyle() {
    checkNotDisposed();
    return new DisplayItem2(this, LayerType.PLAYER, false);
  }

  /**
   * This layer has no web layer; asking for one throws UnsupportedOperationException.
   */
  @Override
  public WebLayer getWebLayer() {
    throw new UnsupportedOperationException();
  }

  /**
   * Each factory checks that the layer is live and builds a new object on the shared backend.
   */
  public AnimationHandle createAnimation(KeyframeAnimation builder) {
    checkNotDisposed();
    return new AnimationHandle(backend, builder);
  }

  public NativeDisplayList createCapture() {
    checkNotDisposed();
    return new NativeDisplayList(backend);
  }

  public DisplayListNode createChildLayer(DisplayItem2 layer) {
    checkNotDisposed();
    return new DisplayListNode(backend, layer);
  }

  public TimerHandle createScrollBuilder() {
    checkNotDisposed();
    return new TimerHandle(backend);
  }

  @Override
  public void setListener(LayerCallback l) {
    checkNotDisposed();
    backend.setListener(l);
  }

  @Override
  public double getOpacity() {
    checkNotDisposed();
    return backend.getNativeScale();
  }

  /**
   * Needs a pending change or a forced update, plus a size set by layout; until layout gets a
   * positive width and height, both stay 0 and this is always false.
   */
  boolean shouldUpdate(boolean now) {
    return (dirty || now) && width > 0 && height > 0;
  }

  /**
   * A full render clears dirty, draws through the delegate at the current size, then calls
   * backend.removeIndex with the same flags; otherwise the delegate replays its cached output for
   * drawFlags.
   */
  void update(int drawFlags, boolean now) {
    checkNotDisposed();
    if (shouldUpdate(now)) {
      dirty = false;
      layerDelegate.render(callbacks, width, height, drawFlags);
      backend.removeIndex(drawFlags);
    } else {
      layerDelegate.renderCached(drawFlags);
    }
  }

  public void onDisplayed() {
  }

  /**
   * Not guarded, so the presenter can still be read after dispose.
   */
  public LayerEventHandler getPresenter() {
    return presenter;
  }
}
