/*
 * Implements CanvasContext as a context with no backing surface, used for CanvasContext.EMPTY.
 * Every drawing, path, transform, style, measuring, factory and encoding method throws
 * IllegalStateException at once, so any use of the empty context fails at the first call. The
 * Layer2 lifecycle methods instead do nothing, isReady reports false and preload returns a failed
 * Future, so lifecycle handling can run over this context without exceptions. No fields are kept,
 * so the one shared instance carries no state.
 */
package com.lanrotro.appfront.layer;

import appfront.executor.Future;
import appfront.executor.Priority;
import appfront.graphics.CompositeOperation;
import appfront.graphics.Image;
import appfront.graphics.LineCap;
import appfront.graphics.LineJoin;
import appfront.graphics.TextAlign;
import appfront.graphics.TextBaseline;
import appfront.graphics.TextMetrics;
import appfront.math.Color;
import appfront.math.Shadow;

import com.lanrotro.appfront.Preconditions;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;

import javax.annotation.Nonnull;

class UnsupportedCanvasContext implements CanvasContext {
  @Override
  public <T> T getAdapter(Class<T> type) {
    throw new IllegalStateException();
  }

  @Override
  @Nonnull
  public <T> T getAdapterOrThrow(@Nonnull Class<T> type) {
    // Delegates to Preconditions.adaptTo with this context, unlike getAdapter above, which throws
    // directly.
    return Preconditions.adaptTo(this, type);
  }

  @Override
  public void translate(float tx, float ty) {
    // Transform changes throw as well, so code cannot prepare a transform here and draw later.
    throw new IllegalStateException();
  }

  @Override
  public void multiplyTransform(float a, float b, float c, float d, float e, float f) {
    throw new IllegalStateException();
  }

  @Override
  public void strokeTextWidth(String text, float x, float y, float width) {
    // Text drawing with or without a width limit throws before looking at its arguments, including
    // a null text.
    throw new IllegalStateException();
  }

  @Override
  public void strokeText(String text, float x, float y) {
    throw new IllegalStateException();
  }

  @Override
  public void strokeRect(float x, float y, float width, float height) {
    throw new IllegalStateException();
  }

  @Override
  public void stroke() {
    throw new IllegalStateException();
  }

  @Override
  public void setTransform(float a, float b, float c, float d, float e, float f) {
    throw new IllegalStateException();
  }

  @Override
  public void setTextBaseline(TextBaseline baseline) {
    // Even plain style setters throw, so setup code fails at its first setter rather than at the
    // first draw.
    throw new IllegalStateException();
  }

  @Override
  public void setTextAlign(TextAlign align) {
    throw new IllegalStateException();
  }

  @Override
  public void setTextSize(float size) {
    throw new IllegalStateException();
  }

  @Override
  public void setStrokePattern(Pattern pattern) {
    throw new IllegalStateException();
  }

  @Override
  public void setStrokeGradient(Gradient gradient) {
    throw new IllegalStateException();
  }

  @Override
  public void setStrokeColor(Color color) {
    throw new IllegalStateException();
  }

  @Override
  public void setShadow(Shadow shadow) {
    throw new IllegalStateException();
  }

  @Override
  public void setMiterLimit(float limit) {
    throw new IllegalStateException();
  }

  @Override
  public void setLineWidth(float width) {
    throw new IllegalStateException();
  }

  @Override
  public void setLineJoin(LineJoin lineJoin) {
    throw new IllegalStateException();
  }

  @Override
  public void setLineDash(float[] segments, float offset) {
    throw new IllegalStateException();
  }

  @Override
  public void setLineCap(LineCap lineCap) {
    throw new IllegalStateException();
  }

  @Override
  public void setSmoothing(boolean smoothing) {
    throw new IllegalStateException();
  }

  @Override
  public void setCompositeOperation(CompositeOperation compositeOperation) {
    throw new IllegalStateException();
  }

  @Override
  public void setAlpha(float alpha) {
    throw new IllegalStateException();
  }

  @Override
  public void setFont(TextMeasurer font) {
    throw new IllegalStateException();
  }

  @Override
  public void setFillPattern(Pattern pattern) {
    throw new IllegalStateException();
  }

  @Override
  public void setFillGradient(Gradient gradient) {
    throw new IllegalStateException();
  }

  @Override
  public void setFillColor(Color color) {
    throw new IllegalStateException();
  }

  @Override
  public void scale(float sx, float sy) {
    throw new IllegalStateException();
  }

  @Override
  public void save() {
    // save and restore both throw, so there is no state stack to push or pop.
    throw new IllegalStateException();
  }

  @Override
  public void rotate(float angle) {
    throw new IllegalStateException();
  }

  @Override
  public void restore() {
    throw new IllegalStateException();
  }

  @Override
  public void rect(float x, float y, float width, float height) {
    throw new IllegalStateException();
  }

  @Override
  public void quadraticCurveTo(float cpx, float cpy, float x, float y) {
    throw new IllegalStateException();
  }

  @Override
  public TextMetrics measureText(String text) {
    // Measuring throws instead of returning zero sizes, so layout code cannot take an empty result
    // for real text.
    throw new IllegalStateException();
  }

  @Override
  public float measureWidth(CharSequence text, int start, int end) {
    throw new IllegalStateException();
  }

  @Override
  public int breakText(CharSequence text, int start, int end, boolean trailing, float width, float[] advances) {
    throw new IllegalStateException();
  }

  @Override
  public void moveTo(float x, float y) {
    throw new IllegalStateException();
  }

  @Override
  public void lineTo(float x, float y) {
    throw new IllegalStateException();
  }

  @Override
  public boolean isPointInPath(float x, float y) {
    // Hit testing throws rather than reporting false.
    throw new IllegalStateException();
  }

  @Override
  public float getScale() {
    // getScale throws instead of returning a default factor such as 1.
    throw new IllegalStateException();
  }

  @Override
  public void fillTextWidth(String text, float x, float y, float width) {
    throw new IllegalStateException();
  }

  @Override
  public void fillText(String text, float x, float y) {
    throw new IllegalStateException();
  }

  @Override
  public void fillRect(float x, float y, float width, float height) {
    throw new IllegalStateException();
  }

  @Override
  public void fill() {
    throw new IllegalStateException();
  }

  @Override
  public void drawImageClipped(Image image, float sx, float sy, float sw,
      float sh, float dx, float dy, float dw, float dh) {
    throw new IllegalStateException();
  }

  @Override
  public void drawImageScaled(Image texture, float dx, float dy, float dw, float dh) {
    throw new IllegalStateException();
  }

  @Override
  public void drawImage(Image texture, float left, float top) {
    throw new IllegalStateException();
  }

  @Override
  public void drawImageRegion(Image texture, float sx, float sy, float sw, float sh, float sx1, float sy1, float dx0, float dy0, float dx1, float dy01, float dV, float dv1, float dx, float dy, float dw, float dh) {
    // Like the other three image drawing forms, this one throws whatever image or coordinates are
    // given.
    throw new IllegalStateException();
  }

  @Override
  public Gradient createLinearGradient(float x0, float y0, float x1, float y1,
      Color[] colors, float[] stops) {
    // The factories throw, so this context never hands out a Gradient or Pattern for the fill or
    // stroke setters.
    throw new IllegalStateException();
  }

  @Override
  public Gradient createRadialGradient(float x0, float y0, float r0, Color[] colors,
      float[] steps) {
    throw new IllegalStateException();
  }

  @Override
  public Pattern createPattern(Image image) {
    throw new IllegalStateException();
  }

  @Override
  public void closePath() {
    throw new IllegalStateException();
  }

  @Override
  public void clip() {
    throw new IllegalStateException();
  }

  @Override
  public void clearShadow() {
    throw new IllegalStateException();
  }

  @Override
  public void clearRect(float x, float y, float width, float height) {
    throw new IllegalStateException();
  }

  @Override
  public void bezierCurveTo(float cp1x, float cp1y, float cp2x, float cp2y, float x, float y) {
    throw new IllegalStateException();
  }

  @Override
  public void beginPath() {
    // Path building throws from beginPath on, so no path can be started, extended, closed or
    // clipped.
    throw new IllegalStateException();
  }

  @Override
  public void arcTo(float x1, float y1, float x2, float y2, float radius) {
    throw new IllegalStateException();
  }

  @Override
  public void arc(float x, float y, float radius, float startAngle, float endAngle, boolean counterclockwise) {
    throw new IllegalStateException();
  }

  /**
   * Lifecycle start and stop are accepted and ignored, so a manager can call them on the empty
   * context.
   */
  @Override
  public void onStart() {
  }

  @Override
  public void onStop() {
  }

  @Override
  public Future<Layer2> preload(Priority priority) {
    // Returns the Future built by Future.errorOf from a new CancellationException rather than
    // throwing, so the failure reaches the caller through the Future.
    return Future.errorOf(new CancellationException());
  }

  @Override
  public boolean isReady() {
    // Always false, so callers that wait for readiness never treat this context as drawable.
    return false;
  }

  /**
   * Release is a no-op and may be called any number of times.
   */
  @Override
  public void release() {
  }

  @Override
  public Future<ByteBuffer> encodeJpeg(float quality) {
    // Encoding throws at the call instead of returning a failed Future, unlike preload; a caller
    // that does not catch IllegalStateException sees it propagate.
    throw new IllegalStateException();
  }

  @Override
  public Future<ByteBuffer> encodePng() {
    throw new IllegalStateException();
  }

  @Override
  public Future<URI> saveJpegToPhotosAlbum(float quality) {
    // Saving to the photos album throws the same way for JPEG and PNG.
    throw new IllegalStateException();
  }

  @Override
  public Future<URI> savePngToPhotosAlbum() {
    throw new IllegalStateException();
  }
}
