/*
 * Immutable gradient fill holding a direction and at least two color stops. Stops are either
 * spaced evenly from 0 to 1 or take caller locations forced into a non-decreasing sequence within
 * 0 to 1.
 */
package appfront.graphics;

import appfront.math.Color;

import com.lanrotro.appfront.ArrayUtils;
import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;

public final class LinearGradient extends ImageValue {
  @Nonnull
  private final LinearGradientDirection direction;
  @Nonnull
  private final Color[] colors;
  @Nonnull
  private final float[] locations;

  private LinearGradient(
      @Nonnull LinearGradientDirection direction,
      float angle,
      @Nonnull Color... colors
  ) {
    // Two stops are the minimum, which also keeps the divisor colors.length - 1 above zero.
    if (colors.length < 2) {
      throw new IllegalArgumentException();
    }

    this.direction = direction;
    this.colors = Preconditions.checkNotNull(ArrayUtils.copyInto(colors, new Color[colors.length]));
    this.locations = new float[colors.length];

    for (int i = 0; i < colors.length; i += 1) {
      // Even spacing: three colors get locations 0, 0.5 and 1.
      this.locations[i] = (float) i / ((float) colors.length - 1.f);
    }
  }

  private LinearGradient(
      @Nonnull LinearGradientDirection direction,
      float angle,
      @Nonnull Color[] colors,
      @Nonnull float[] locations
  ) {
    // Locations must pair one to one with colors, and fewer than two stops are rejected.
    if (colors.length < 2 || colors.length != locations.length) {
      throw new IllegalArgumentException();
    }

    this.direction = direction;
    this.colors = Preconditions.checkNotNull(ArrayUtils.copyInto(colors, new Color[colors.length]));
    this.locations = monotonicLocations(locations);
  }

  /**
   * Clamps each location to at most 1 and raises it to the largest value seen so far, starting
   * from 0. Input [0.3, 0.1, 1.4] becomes [0.3, 0.3, 1.0]; a negative location takes the previous
   * value, or 0 at the start.
   */
  @Nonnull
  static float[] monotonicLocations(@Nonnull float[] locations) {
    final float[] result = new float[locations.length];
    float nextMax = 0.f;
    for (int i = 0; i < locations.length; i += 1) {
      nextMax = Math.max(nextMax, Math.min(1.f, locations[i]));
      result[i] = nextMax;
    }
    return result;
  }

  public LinearGradient(
      @Nonnull LinearGradientDirection direction,
      @Nonnull Color... colors
  ) {
    this(direction, 0.f, colors);
  }
  public LinearGradient(
      @Nonnull LinearGradientDirection direction,
      @Nonnull Color[] colors,
      @Nonnull float[] locations
  ) {
    this(direction, 0.f, colors, locations);
  }

  @Nonnull
  public LinearGradientDirection getDirection() {
    return this.direction;
  }

  public int getColorStopCount() {
    return this.colors.length;
  }
  /**
   * The index is not range-checked here; out-of-range values throw ArrayIndexOutOfBoundsException.
   */
  public Color getColorAt(int index) {
    return this.colors[index];
  }

  public float getLocationAt(int index) {
    return this.locations[index];
  }
}
