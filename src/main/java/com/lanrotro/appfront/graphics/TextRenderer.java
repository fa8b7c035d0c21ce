/*
 * Creates image, text and canvas resources for the texture host and measures text for FontFace.
 * Every measurement goes through a 1 by 1 RGB BitmapCanvas that the constructor starts and clear()
 * stops. Fonts come from family names, from file or asset URIs loaded synchronously, or from other
 * URIs fetched as a buffer and turned into a Typeface asynchronously through TypefaceFileThen. A
 * static flag lets scheduleFlush skip posting while a FlushRunnable is already queued.
 */
package com.lanrotro.appfront.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import appfront.executor.Executor;
import appfront.executor.Priority;
import appfront.graphics.FontMetrics;
import appfront.graphics.FontStyle;
import appfront.graphics.FontWeight;
import appfront.io.ResourceRequest;
import appfront.layer.TextAlignmentMode;
import appfront.layer.TextTruncationMode;
import appfront.math.Size;

import com.lanrotro.appfront.layer.CanvasContext;
import com.lanrotro.appfront.layer.ManagedLayer;
import com.lanrotro.appfront.layer.TextMeasurer;
import com.lanrotro.appfront.layer.displaylist.TextLayer2;

import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TextRenderer implements ResourceFactory {
  /**
   * TypefaceFileThen also reads this context to find the cache directory.
   */
  Context context;

  /**
   * Keyed by asset path and shared by all renderers, so later requests for the same path reuse the
   * first Typeface.
   */
  private static final Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

  private TextureManager host;
  private BitmapCanvas defaultSurface;
  /**
   * Counts acquire calls minus release calls; clear expects it to be back at zero.
   */
  private AtomicInteger activeCount = new AtomicInteger();

  /**
   * Set when scheduleFlush posts the task, and cleared by FlushRunnable or by clear; volatile
   * makes each write visible to other threads.
   */
  static volatile boolean flushScheduled;
  private static Runnable flushTask = new FlushRunnable();

  public TextRenderer(TextureManager host, Context context, float pixelRatio) {
    this.host = host;

    // The context passed to TextLayer2 for font metrics, layout and typeface support checks.
    defaultSurface = createSurface(
        1, 1, pixelRatio, ColorFormat.RGB);
    defaultSurface.onStart();

    this.context = context;
  }

  public TextureManager getHost() {
    return host;
  }

  public void acquire() {
    activeCount.incrementAndGet();
  }

  public void release() {
    activeCount.decrementAndGet();
  }

  @Override
  public void clear() {
    defaultSurface.onStop();
    flushScheduled = false;
    // Checked only when assertions are enabled.
    assert activeCount.get() == 0;
  }

  @Override
  public void deleteTexture(int texture) {
  }

  @Override
  public void setMaxTextureSize(int size) {
  }

  @Override
  public ManagedLayer createLayerFromUri(URI uri, float scale) {
    return new ImageResource(this, uri, scale);
  }

  @Override
  public ManagedLayer createLayerFromBuffer(ByteBuffer data, float scale) {
    return new ImageResource(this, data, scale);
  }

  @Override
  public CanvasContext createTextLayer(float width, float height,
                                                float scale, ColorFormat format) {
    return createSurface(width, height, scale, format);
  }

  public BitmapCanvas createSurface(float width, float height,
                                             float scale, ColorFormat format) {
    // RGB gives an opaque ARGB_8888 canvas, RGBA a non-opaque ARGB_8888 canvas, and ALPHA a
    // non-opaque ALPHA_8 canvas.
    boolean opaque = format==ColorFormat.RGB;
    Bitmap.Config config = (format==ColorFormat.ALPHA) ?
        Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888;
    return new BitmapCanvas(this, width, height, scale, opaque, config);
  }

  @Override
  public TextMeasurer loadTypeface(String family, FontStyle style, FontWeight weight) {
    return new FontFace(this, family, style, weight);
  }

  @Override
  public TextMeasurer loadFontFromUri(URI uri) {
    if ("file".equalsIgnoreCase(uri.getScheme())) {
      String path = uri.getPath();
      if (path == null) throw new IllegalArgumentException("Path part not found: " + uri);
      while (path.startsWith("//")) path = path.substring(1);
      if (path.startsWith("/android_asset/")) {
        return new FontFace(this,
          loadAssetTypeface(context, path.substring("/android_asset/".length())));
      } else {
        // new File(uri) throws IllegalArgumentException for file URIs that carry an authority,
        // query or fragment.
        return new FontFace(this, Typeface.createFromFile(new File(uri)));
      }
    }
    if ("asset".equalsIgnoreCase(uri.getScheme())) {
      String path = uri.getPath();
      // An opaque URI such as asset:fonts/a.ttf has a null path and ends up here.
      if (path == null) throw new IllegalArgumentException("Path part not found: " + uri);
      while (path.startsWith("/")) path = path.substring(1);
      return new FontFace(this, loadAssetTypeface(context, path));
    }
    // For any other scheme, the bytes are fetched, and the face starts with a pending future that
    // TypefaceFileThen completes.
    return new FontFace(this, new ResourceRequest(uri).executeAsBuffer()
        .then(new TypefaceFileThen(this), Executor.currentExecutor(), Priority.RENDER));
  }

  private static Typeface loadAssetTypeface(Context context, String path) {
    // The first request for a path reads the asset, and each later request returns the cached
    // Typeface.
    if (!typefaceCache.containsKey(path)) typefaceCache.put(path,
        Typeface.createFromAsset(context.getApplicationContext().getAssets(), path));
    return typefaceCache.get(path);
  }

  public static void scheduleFlush() {
    // Posts nothing while a flush is pending; without a UI executor the flag stays false, so a
    // later call can try again.
    if (!flushScheduled) {
      Executor executor = Executor.uiExecutor();
      if (executor != null) {
        flushScheduled = true;
        executor.execute(flushTask, Priority.RENDER);
      }
    }
  }

  public FontMetrics measureFont(FontFace face, float fontSize) {
    return TextLayer2.getFontMetrics(defaultSurface, face, fontSize);
  }

  public Size measureText(FontFace face, String text, float fontSize, float maxWidth) {
    // Differs from measureWrappedText only in the boolean after the text, which is false here, and
    // in passing 0 and infinity where that method passes maxHeight twice.
    return TextLayer2.layoutText(defaultSurface, text, false, face, fontSize,
        maxWidth, 0, 0, Float.POSITIVE_INFINITY,
        Integer.MAX_VALUE, TextAlignmentMode.NATURAL, TextTruncationMode.NONE,
        true);
  }

  public Size measureWrappedText(FontFace face, String text, float fontSize,
                                 float maxWidth, float maxHeight) {
    return TextLayer2.layoutText(defaultSurface, text, true, face, fontSize,
        maxWidth, 0, maxHeight, maxHeight, Integer.MAX_VALUE,
        TextAlignmentMode.NATURAL, TextTruncationMode.NONE, true);
  }

  public boolean supportsTypeface(Typeface typeface) {
    // The answer comes from hasCjkFallback on the default surface.
    return defaultSurface.hasCjkFallback(typeface);
  }
}
