/*
 * Surface pixel formats: RGB marks a canvas opaque, ALPHA selects ALPHA_8.
 */
package com.lanrotro.appfront.graphics;

import javax.annotation.Nonnull;

public enum ColorFormat {
  @Nonnull RGBA,
  @Nonnull RGB,
  @Nonnull ALPHA
}
