/*
 * Represents a drawable image backed by one of two resources: a canvas layer created from a size,
 * or a managed source layer decoded from a URI or bytes. Derived images (sub-rects, cap insets,
 * opacity, rendering mode) hold a master reference and forward loading, state and deallocation to
 * it, so only masters own layers. realize() prepares the source and copies the decoded width,
 * height and opacity back through ImageUpdateThen. prefetch() chains realize() with a preload
 * through ImageFutureThen and ImageResultThen. Both futures are cached until deallocate() cancels
 * and clears them.
 */
package appfront.graphics;

import appfront.executor.Executor;
import appfront.executor.Future;
import appfront.executor.Priority;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.math.Size;

import com.lanrotro.appfront.DisposableRegistry;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.graphics.ColorFormat;
import com.lanrotro.appfront.graphics.FontProviderHolder;
import com.lanrotro.appfront.layer.CanvasContext;
import com.lanrotro.appfront.layer.DecodeResult;
import com.lanrotro.appfront.layer.Layer2;
import com.lanrotro.appfront.layer.ManagedLayer;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Image extends ImageValue {

  /**
   * Cached result of prefetch(); null until first requested, and cleared by deallocate().
   */
  @Nullable
  private Future<Image> prefetchFuture;

  /**
   * Fraction of the master this image covers, as a unit rect; getWidth and getHeight scale the
   * master size by it.
   */
  @Nonnull
  private Rect subRect = Rect.UNIT;
  /**
   * Stretchable center region in this image's unit coordinates; resizableImageWithCapInsets
   * derives it from insets.
   */
  @Nonnull
  private Rect centerRect = Rect.UNIT;
  @Nonnull
  private ImageRenderingMode renderingMode = ImageRenderingMode.AUTOMATIC;

  /**
   * Master dimensions; for URI or byte images they stay 0 until applyInfo copies decoded values
   * in.
   */
  private float width;
  private float height;
  private float backingStorePixelRatio;
  private boolean opaque;

  /**
   * Canvas layer, set only by the size constructors; null for decoded and derived images.
   */
  @Nullable
  private CanvasContext layer;
  @Nullable
  private Context2D context2D;

  /**
   * Cached result of realize(); the size constructors set it at once because there is nothing to
   * decode.
   */
  @Nullable
  private Future<Image> realizeFuture;

  /**
   * Owner of the resources for a derived image; the private constructor makes it a root image,
   * never another derived one.
   */
  @Nullable
  private Image master;
  @Nullable
  private URI uri;
  /**
   * Decoding layer for URI or byte images; started on construction and stopped in dispose.
   */
  @Nullable
  private ManagedLayer source;

  public Image(
      float width,
      float height,
      float backingStorePixelRatio,
      boolean opaque
  ) {
    this.width = width;
    this.height = height;
    this.backingStorePixelRatio = backingStorePixelRatio;
    this.opaque = opaque;

    // Opaque images get an RGB layer without alpha; others get RGBA.
    this.layer = FontProviderHolder.getProvider().createTextLayer(width, height, backingStorePixelRatio, opaque ? ColorFormat.RGB : ColorFormat.RGBA);
    this.context2D = new Context2D(this.layer);
    this.realizeFuture = Future.valueOf(this);

    DisposableRegistry.register(this);
  }

  private Image(
      @Nonnull Image master,
      @Nonnull Rect subRect,
      @Nonnull Rect centerRect,
      boolean opaque,
      @Nonnull ImageRenderingMode renderingMode
  ) {
    // Flattens chains: a sub-image of a sub-image points straight at the root, so forwarding is
    // always one hop.
    this.master = master.master != null ? master.master : master;
    this.subRect = subRect;
    this.centerRect = centerRect;
    this.opaque = opaque;
    this.renderingMode = renderingMode;
  }

  public Image(@Nonnull URI uri, float backingStorePixelRatio) {
    this.uri = uri;
    this.backingStorePixelRatio = backingStorePixelRatio;
    this.source = FontProviderHolder.getProvider().createLayerFromUri(uri, backingStorePixelRatio);
    this.source.onStart();
    DisposableRegistry.register(this);
  }

  public Image(@Nonnull ByteBuffer bytes, float backingStorePixelRatio) {
    this.backingStorePixelRatio = backingStorePixelRatio;
    this.source = FontProviderHolder.getProvider().createLayerFromBuffer(
        Preconditions.checkNotNull(bytes.duplicate()), backingStorePixelRatio);
    this.source.onStart();
    DisposableRegistry.register(this);
  }

  public Image(@Nonnull URI uri) {
    this(uri, 1);
  }

  public Image(@Nonnull byte[] bytes) {
    this(bytes, 1);
  }
  public Image(@Nonnull byte[] bytes, float backingStorePixelRatio) {
    this(Preconditions.checkNotNull(ByteBuffer.wrap(bytes)), backingStorePixelRatio);
  }
  public Image(@Nonnull ByteBuffer bytes) {
    this(bytes, 1);
  }

  public Image(int width, int height, float backingStorePixelRatio, boolean opaque) {
    this((float) width, (float) height, backingStorePixelRatio, opaque);
  }

  /**
   * Derived images answer with their master's adapters. For Layer2 the source is preferred over
   * the canvas layer; other types are asked of whichever layer exists, then of the superclass.
   */
  @Nullable
  @Override
  @SuppressWarnings("unchecked")
  public <T> T getAdapter(@Nonnull Class<T> adapter) {
    @SuppressWarnings("UnnecessaryLocalVariable") final Object result;
    if (this.master != null) {
      result = this.master.getAdapter(adapter);
    } else if (adapter == ManagedLayer.class) {
      result = this.source;

    } else if (adapter == CanvasContext.class) {
      result = this.layer;

    } else if (adapter == Layer2.class) {
      result = this.source == null ? this.layer : this.source;

    } else {
      Object adapted;

      if (this.source == null) {
        assert this.layer != null;

        adapted = this.layer.getAdapter(adapter);
      } else {
        assert this.source != null;

        adapted = this.source.getAdapter(adapter);
      }

      if (adapted == null) {
        adapted = super.getAdapter(adapter);
      }

      result = adapted;
    }

    return (T) result;
  }

  /**
   * Returns the resource-owning image: the master for derived images, otherwise this one.
   */
  Image resolveMaster() {
    return this.master != null ? this.master : this;
  }

  /**
   * Builds one cached future per master. Size-backed images resolve immediately; source images
   * resolve once prepare finishes and ImageUpdateThen has applied the decoded size. A disposed
   * image with no cached future gets a CancellationException future.
   */
  @Nonnull
  public Future<Image> realize() {
    if (this.master != null) {
      return this.master.realize();
    }

    assert checkAccess();

    if (this.realizeFuture == null) {
      if (isDisposed()) {
        return Future.errorOf(new CancellationException());
      }

      if (this.source == null) {
        this.realizeFuture = Future.valueOf(this);
      } else {
        this.realizeFuture = this.source.prepare(Priority.SEND).then(new ImageUpdateThen(this), Executor.currentExecutor(), Priority.SEND);
      }
    }

    assert this.realizeFuture != null;

    return this.realizeFuture;
  }

  /**
   * A null result means decoding has not produced info yet, so the current values are kept.
   */
  final void applyInfo(DecodeResult info) {
    if (info != null) {
      this.width = info.getWidth();
      this.height = info.getHeight();
      this.opaque = info.isOpaque();
    }
  }

  /**
   * The preload request is issued right away rather than after realize() completes;
   * ImageFutureThen then waits on it and ImageResultThen maps the loaded layer back to this image.
   */
  @Nonnull
  public Future<Image> prefetch() {
    if (this.master != null) {
      return this.master.prefetch();
    }

    assert checkAccess();

    if (this.prefetchFuture == null) {
      if (isDisposed()) {
        return Future.errorOf(new CancellationException());
      }

      final Future<Layer2> preloadFuture;

      if (this.source != null) {
        preloadFuture = this.source.preload(Priority.SEND);

      } else if (this.layer != null) {
        preloadFuture = this.layer.preload(Priority.SEND);

      } else {
        // With neither layer present the prefetch chain fails with a CancellationException.
        preloadFuture = Future.errorOf(new CancellationException());
      }

      assert preloadFuture != null;

      this.prefetchFuture = realize()
          .then(new ImageFutureThen(this, preloadFuture), Executor.currentExecutor(), Priority.SEND)
          .then(new ImageResultThen(this), Executor.currentExecutor(), Priority.SEND);
    }

    assert this.prefetchFuture != null;

    return this.prefetchFuture;
  }

  /**
   * Cancels unfinished futures and releases the layers; clearing the cached futures makes a later
   * realize() or prefetch() build new ones instead of returning old results.
   */
  public void deallocate() {
    if (this.master != null) {
      this.master.deallocate();
      return;
    }

    assert checkAccess();

    final Future<Image> prefetchFuture = this.prefetchFuture;
    if (prefetchFuture != null) {
      if (!prefetchFuture.isDone()) {
        prefetchFuture.cancel(false);
      }
    }
    this.prefetchFuture = null;

    final Future<Image> realizeFuture = this.realizeFuture;
    if (realizeFuture != null) {
      if (!realizeFuture.isDone()) {
        realizeFuture.cancel(false);
      }
    }
    this.realizeFuture = null;

    if (this.source != null) {
      this.source.release();
    }

    if (this.layer != null) {
      this.layer.release();
    }
  }

  /**
   * PREFETCHED once the prefetch future is done; REALIZED when realization has finished or a
   * pending decode already has peekable info; otherwise UNREALIZED.
   */
  @Nonnull
  public ImageState getState() {
    if (this.master != null) {
      return this.master.getState();
    }

    if (isDisposed()) {
      return ImageState.DISPOSED;
    }

    // Peeks only while realization is still pending; once it is done ImageUpdateThen has already
    // applied the info.
    final boolean loaded = this.realizeFuture != null && !this.realizeFuture.isDone() && tryLoadInfo();
    final boolean realized = this.prefetchFuture != null && this.prefetchFuture.isDone()
        || loaded
        || (this.realizeFuture != null && this.realizeFuture.isDone());

    return this.prefetchFuture != null && this.prefetchFuture.isDone() ? ImageState.PREFETCHED
        : realized ? ImageState.REALIZED : ImageState.UNREALIZED;
  }

  /**
   * Copies size and opacity from the source's decode result when one is already available, without
   * waiting. Returns false for size-backed images and while decoding is unfinished.
   */
  private boolean tryLoadInfo() {
    if (this.master != null) {
      return this.master.tryLoadInfo();
    }

    final ManagedLayer source = this.source;
    if (source == null) {
      return false;
    }

    // make sure the realize future exists before peeking at the decode result
    realize();
    source.suspend();

    // A null peek means no decode result yet, so applyInfo changes nothing and false is returned.
    final DecodeResult info = (DecodeResult) source.prepare(Priority.SEND).peek();
    applyInfo(info);

    return info != null;
  }

  @Nullable
  public URI getUri() {
    if (this.master != null) {
      return this.master.getUri();
    }
    assert checkAccess();
    return this.uri;
  }

  /**
   * Throws if this image or its master is disposed. A derived image reports the master width
   * scaled by its sub-rect: a 200-wide master with subRect width 0.25 gives 50.
   */
  public float getWidth() {
    assert checkAccess();
    if (isDisposed() || (this.master != null && this.master.isDisposed())) {
      throw new IllegalStateException();
    }
    tryLoadInfo();
    return this.master == null ? this.width : this.master.width * this.subRect.width();
  }

  public float getHeight() {
    assert checkAccess();
    if (isDisposed() || (this.master != null && this.master.isDisposed())) {
      throw new IllegalStateException();
    }
    tryLoadInfo();
    return this.master == null ? this.height : this.master.height * this.subRect.height();
  }

  @Nonnull
  public Size getSize() {
    return Size.create(getWidth(), getHeight());
  }

  public float getBackingStorePixelRatio() {
    if (this.master != null) {
      return this.master.getBackingStorePixelRatio();
    }
    assert checkAccess();
    if (isDisposed()) {
      throw new IllegalStateException();
    }
    return this.backingStorePixelRatio;
  }

  /**
   * A derived image returns its own flag, fixed at derivation; loaded info updates only the
   * master's flag.
   */
  public boolean isOpaque() {
    assert checkAccess();
    if (isDisposed() || (this.master != null && this.master.isDisposed())) {
      throw new IllegalStateException();
    }
    tryLoadInfo();
    return this.opaque;
  }

  @Nonnull
  public ImageRenderingMode getRenderingMode() {
    return this.renderingMode;
  }

  /**
   * Only undisposed masters built from a size have a drawing context; others throw
   * IllegalStateException.
   */
  @Nonnull
  public Context2D getContext2D() {
    assert checkAccess();
    final Context2D context = this.context2D;
    if (isDisposed() || context == null || this.master != null) {
      throw new IllegalStateException();
    }
    return context;
  }

  @Nonnull
  public Rect getSubRect() {
    return this.subRect;
  }

  @Nonnull
  public Rect getCenterRect() {
    return this.centerRect;
  }

  /**
   * Converts inset lengths to a unit center rect while keeping the sub-rect. For a 100x40 image
   * with insets left 10, right 20, top 5, bottom 5: x 0.1, y 0.125, w 0.7, h 0.75.
   */
  @Nonnull
  public Image resizableImageWithCapInsets(@Nonnull EdgeInsets insets) {
    final float width = getWidth();
    final float height = getHeight();

    final float x = insets.left() / width;
    final float y = insets.top() / height;

    final float w = (width - insets.left() - insets.right()) / width;
    final float h = (height - insets.top() - insets.bottom()) / height;

    return new Image(this, this.subRect, Rect.create(x, y, w, h), this.opaque, this.renderingMode);
  }

  @Nonnull
  public Image resizableImageWithCenterUnitRect(@Nonnull Rect unitRect) {
    return new Image(this, this.subRect, unitRect, this.opaque, this.renderingMode);
  }

  @Nonnull
  public Image resizableImageWithCenterUnitRect(float x, float y, float w, float h) {
    return new Image(this, this.subRect, Rect.create(x, y, w, h), this.opaque, this.renderingMode);
  }

  @Nonnull
  public Image subImageWithUnitRect(@Nonnull Rect unitRect) {
    return subImageWithUnitRect(unitRect.x(), unitRect.y(), unitRect.width(), unitRect.height());
  }

  /**
   * Unit coordinates are relative to this image's sub-rect and are composed into the master's
   * space. With subRect x 0.5, width 0.5 and unitX 0.2, unitW 0.5, the result has x 0.6 and width
   * 0.25. The center rect resets to Rect.UNIT.
   */
  @Nonnull
  public Image subImageWithUnitRect(float unitX, float unitY, float unitW, float unitH) {
    final float x = this.subRect.x() + this.subRect.width() * unitX;
    final float y = this.subRect.y() + this.subRect.height() * unitY;

    final float w = this.subRect.width() * unitW;
    final float h = this.subRect.height() * unitH;

    return new Image(this, Rect.create(x, y, w, h), Rect.UNIT, this.opaque, this.renderingMode);
  }

  @Nonnull
  public Image opaqueImage() {
    return new Image(this, this.subRect, this.centerRect, true, this.renderingMode);
  }

  @Nonnull
  public Image imageWithRenderingMode(@Nonnull ImageRenderingMode renderingMode) {
    return new Image(this, this.subRect, this.centerRect, this.opaque, renderingMode);
  }

  /**
   * Only a master deallocates; a derived image just marks itself disposed and leaves the shared
   * master untouched.
   */
  @Override
  public void dispose() {
    assert checkAccess();

    if (!isDisposed()) {
      if (this.master == null) {
        deallocate();
      }

      if (this.source != null) {
        this.source.onStop();
        this.source = null;
      }

      if (this.context2D != null) {
        this.context2D.release();
        this.context2D = null;
        // layer is set only together with context2D, so both are dropped here.
        this.layer = null;
      }

      DisposableRegistry.unregister(this);

      super.dispose();
    }
  }
}
