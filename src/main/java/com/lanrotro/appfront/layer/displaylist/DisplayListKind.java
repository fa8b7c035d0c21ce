/*
 * Kinds of display-list entry, each tagged at construction with a boolean aligned flag: five are
 * aligned, three are not.
 */
package com.lanrotro.appfront.layer.displaylist;

import javax.annotation.Nonnull;

public enum DisplayListKind {
  @Nonnull ALIGNED_MATRIX(true),
  @Nonnull UNALIGNED_MATRIX(false),
  @Nonnull TRANSLATE(true),
  @Nonnull FRAME(true),
  @Nonnull BOUNDS_OFFSET(true),
  @Nonnull PERSPECTIVE(false),
  @Nonnull SCROLL(true),
  @Nonnull FILTER(false);

  private final boolean aligned;

  private DisplayListKind(boolean aligned) {
    this.aligned = aligned;
  }
}
