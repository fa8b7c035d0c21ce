/*
 * Settles a FontFace's pending typeface. On success it stores the typeface, bumps version, sets
 * ready from supportsTypeface and schedules a UI flush. On failure it does the same with
 * Typeface.DEFAULT.
 */
package com.lanrotro.appfront.graphics;

import android.graphics.Typeface;

import appfront.executor.Done;

class TypefaceLoadCallback extends Done<Typeface> {
  final FontFace owner;
  private final TextRenderer renderer;

  TypefaceLoadCallback(FontFace owner, TextRenderer renderer) {
    this.owner = owner;
    this.renderer = renderer;
  }

  @Override
  public void didSuccess(Typeface typeface) {
    applyTypeface(typeface);
  }

  public void applyTypeface(Typeface typeface) {
    owner.typeface = typeface;
    owner.version += 1;
    owner.ready = renderer.supportsTypeface(typeface);
    TextRenderer.scheduleFlush();
  }

  @Override
  public void didFail(Throwable error) {
    applyTypeface(Typeface.DEFAULT);
  }
}
