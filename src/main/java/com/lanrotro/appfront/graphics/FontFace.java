/*
 * Wraps an Android Typeface as a text measurer and hands every measurement to the owning
 * TextRenderer. A face is built from a family name and style, from a ready Typeface, or from a
 * future that resolves later. In the last case TypefaceLoadCallback fills typeface, bumps version
 * and sets ready once the future settles, and load() lets callers wait for it.
 */
package com.lanrotro.appfront.graphics;

import android.graphics.Typeface;

import appfront.executor.Executor;
import appfront.executor.Future;
import appfront.executor.Priority;
import appfront.graphics.FontMetrics;
import appfront.graphics.FontStyle;
import appfront.graphics.FontWeight;
import appfront.math.Size;

import com.lanrotro.appfront.layer.TextMeasurer;

public class FontFace implements TextMeasurer {
  /**
   * Null only while a pending future has not settled.
   */
  Typeface typeface;
  /**
   * Starts false for faces built from a family name; otherwise it follows
   * renderer.supportsTypeface.
   */
  boolean ready;
  int version;
  private TextRenderer renderer;
  private Future<Typeface> pendingTypeface;

  public FontFace(TextRenderer renderer, String family, FontStyle style, FontWeight weight) {
    this.renderer = renderer;

    int androidStyle;
    switch (style) {
      // With assertions off, an unknown style falls through to NORMAL; the weight switch below
      // does the same with REGULAR.
      default:
        assert false;
      case NORMAL:
        androidStyle = Typeface.NORMAL;
        break;
      case ITALIC:
      case OBLIQUE:
        androidStyle = Typeface.ITALIC;
        break;
    }

    switch (weight) {
      default:
        assert false;
      case REGULAR:
        break;
      case BOLD:
        // For example, ITALIC with BOLD gives Typeface.ITALIC | Typeface.BOLD.
        androidStyle |= Typeface.BOLD;
        break;
    }

    typeface = Typeface.create(family, androidStyle);
    ready = false;
  }

  public FontFace(TextRenderer renderer, Typeface typeface) {
    this.renderer = renderer;
    this.typeface = typeface;
    this.ready = renderer.supportsTypeface(typeface);
  }

  public FontFace(TextRenderer renderer, Future<Typeface> pendingTypeface) {
    this.renderer = renderer;
    this.pendingTypeface = pendingTypeface;

    // The callback runs on the executor that is current at construction, at RENDER priority.
    pendingTypeface.done(new TypefaceLoadCallback(this, renderer),
      Executor.currentExecutor(), Priority.RENDER);
  }

  public Typeface getTypeface() {
    // Before the load settles, this uses the future's peeked value if there is one, otherwise
    // Typeface.DEFAULT.
    return typeface != null ? typeface :
      pendingTypeface.peek() != null ? pendingTypeface.peek() :
      Typeface.DEFAULT;
  }

  public boolean isReady() {
    return ready;
  }

  @Override
  public FontMetrics getFontMetrics(float fontSize) {
    return renderer.measureFont(this, fontSize);
  }

  @Override
  public Size measureText(String text, float fontSize, float maxWidth) {
    return renderer.measureText(this, text, fontSize, maxWidth);
  }

  @Override
  public Size measureTextBounded(String text, float fontSize, float maxWidth, float maxHeight) {
    return renderer.measureWrappedText(this, text, fontSize, maxWidth, maxHeight);
  }

  @Override
  public Future<TextMeasurer> load() {
    // Resolves at once when a typeface is already set; otherwise it resolves to this face after
    // the pending future succeeds.
    return typeface != null ? Future.<TextMeasurer>valueOf(this) :
      pendingTypeface.then(new FontFaceThen(this), Executor.currentExecutor(), Priority.RENDER);
  }

  @Override
  public int getWeight() {
    // Returns version, which TypefaceLoadCallback increments each time it applies a typeface.
    return version;
  }
}
