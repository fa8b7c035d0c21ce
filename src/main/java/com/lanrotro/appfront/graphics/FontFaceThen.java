/*
 * A future step that resolves to the owning FontFace once the pending Typeface succeeds. The
 * typeface argument is not read; TypefaceLoadCallback stores it on the face.
 */
package com.lanrotro.appfront.graphics;

import android.graphics.Typeface;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.layer.TextMeasurer;

class FontFaceThen extends Then<Typeface, TextMeasurer> {
  final FontFace owner;

  FontFaceThen(FontFace owner) {
    this.owner = owner;
  }

  @Override
  public Future<TextMeasurer> didSuccess(Typeface typeface) {
    return resolveFont(typeface);
  }

  public Future<TextMeasurer> resolveFont(Typeface typeface) {
    return Future.<TextMeasurer>valueOf(owner);
  }
}
