/*
 * Declares a 2D drawing context whose methods follow the shape of the HTML canvas API: path
 * building, transform changes, fill, stroke and text style state, save and restore, image drawing,
 * text measurement and encoding of the drawn result. It extends Layer2, so a context also goes
 * through onStart, onStop, preload, isReady and release. Gradient and Pattern values come from the
 * create methods and go back in through the fill and stroke setters. EMPTY supplies one shared
 * context on which every drawing call throws.
 */
package com.lanrotro.appfront.layer;

import appfront.executor.Future;
import appfront.graphics.CompositeOperation;
import appfront.graphics.Image;
import appfront.graphics.LineCap;
import appfront.graphics.LineJoin;
import appfront.graphics.TextAlign;
import appfront.graphics.TextBaseline;
import appfront.graphics.TextMetrics;
import appfront.math.Color;
import appfront.math.Shadow;

import java.net.URI;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface CanvasContext extends Layer2 {
  float measureWidth(@Nonnull CharSequence text, int start, int end);

  /**
   * Takes a range of text, a trailing flag and a width, and returns an int; the advances array may
   * be null, so callers can skip asking for advances.
   */
  int breakText(@Nonnull CharSequence text, int start, int end, boolean trailing, float width,
      @Nullable float[] advances);

  @Nonnull
  TextMetrics measureText(@Nonnull String text);

  @Nonnull
  Gradient createLinearGradient(float x0, float y0, float x1, float y1,
      @Nonnull Color[] colors, @Nonnull float[] stops);

  @Nonnull
  Gradient createRadialGradient(float x0, float y0, float r0, @Nonnull Color[] colors,
      @Nonnull float[] stops);

  @Nonnull
  Pattern createPattern(@Nonnull Image image);

  void setAlpha(float alpha);

  void clearRect(float x, float y, float width, float height);

  void arcTo(float x1, float y1, float x2, float y2, float radius);

  void arc(float x, float y, float radius, float startAngle, float endAngle, boolean counterclockwise);

  void bezierCurveTo(float cp1x, float cp1y, float cp2x, float cp2y, float x, float y);

  void setLineDash(@Nonnull float[] segments, float offset);

  boolean isPointInPath(float x, float y);

  void setCompositeOperation(@Nonnull CompositeOperation compositeOperation);

  void drawImage(@Nonnull Image texture, float left, float top);

  void drawImageScaled(@Nonnull Image texture, float dx, float dy, float dw, float dh);

  void drawImageClipped(@Nonnull Image image, float sx, float sy, float sw, float sh,
      float dx, float dy, float dw, float dh);

  void drawImageRegion(@Nonnull Image texture, float sx, float sy, float sw, float sh,
      float sx1, float sy1, float dx0, float dy0, float dx1, float dy01, float dV, float dv1,
      float dx, float dy, float dw, float dh);

  void setLineCap(@Nonnull LineCap lineCap);

  void setLineJoin(@Nonnull LineJoin lineJoin);

  void setTextAlign(@Nonnull TextAlign align);

  void setTextBaseline(@Nonnull TextBaseline baseline);

  void setFillColor(@Nonnull Color color);

  void setShadow(@Nonnull Shadow shadow);

  void setFillGradient(@Nonnull Gradient gradient);

  void setFillPattern(@Nonnull Pattern pattern);

  /**
   * Fonts are given as TextMeasurer objects, the same type that reports font metrics and text
   * sizes.
   */
  void setFont(@Nonnull TextMeasurer font);

  void setSmoothing(boolean smoothing);

  void fillText(@Nonnull String text, float x, float y);

  void fillTextWidth(@Nonnull String text, float x, float y, float width);

  void setStrokeColor(@Nonnull Color color);

  void strokeText(String text, float x, float y);

  void strokeTextWidth(String text, float x, float y, float width);

  void setStrokeGradient(@Nonnull Gradient gradient);

  void setStrokePattern(@Nonnull Pattern pattern);

  void setLineWidth(float width);

  void lineTo(float x, float y);

  void fillRect(float x, float y, float width, float height);

  void setTransform(float a, float b, float c, float d, float e, float f);

  void setMiterLimit(float limit);

  void moveTo(float x, float y);

  void quadraticCurveTo(float cpx, float cpy, float x, float y);

  void multiplyTransform(float a, float b, float c, float d, float e, float f);

  void setTextSize(float size);

  void scale(float sx, float sy);

  void rect(float x, float y, float width, float height);

  void rotate(float angle);

  void translate(float tx, float ty);

  void strokeRect(float x, float y, float width, float height);

  float getScale();

  /**
   * Encoding returns a Future, so the bytes arrive asynchronously; EMPTY instead throws
   * IllegalStateException at the call, before any Future exists, so callers holding EMPTY must
   * handle a synchronous failure.
   */
  @Nonnull
  Future<ByteBuffer> encodeJpeg(float quality);

  @Nonnull
  Future<URI> saveJpegToPhotosAlbum(float quality);

  void beginPath();

  void clearShadow();

  void clip();

  void closePath();

  void fill();

  void restore();

  void save();

  void stroke();

  @Nonnull
  Future<ByteBuffer> encodePng();

  @Nonnull
  Future<URI> savePngToPhotosAlbum();

  /**
   * Interface fields are implicitly static and final, so EMPTY is one UnsupportedCanvasContext
   * shared by all users; its lifecycle methods do nothing, isReady returns false, preload yields a
   * failed Future, and every drawing, measuring and encoding method throws IllegalStateException.
   */
  @Nonnull
  CanvasContext EMPTY = new UnsupportedCanvasContext();
}
