/*
 * Samples one keyframed property animation at a given time and writes the interpolated values into
 * a float array. The constructor fixes start time, rate, segment length and cycle count;
 * sampleInto turns the time into a position u in [0, 1] within the current cycle, findSegment
 * picks the keyframes around u, easeFactor turns u into a blend weight, and writeComponents blends
 * the values.
 */
package com.lanrotro.appfront;

import appfront.animation.PropertyAnimation;
import appfront.property.Property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a single animation operation that can be sampled at a specific time to modify property values.
 *
 */
public class KeyframeAnimation {
  public KeyframeAnimation next;
  public int order;
  public Object userData;

  public final double startTime;
  public final float rate;
  public final double segmentDuration;
  public final double cycles;
  public final double totalDuration;

  /**
   * Keyframes lie back to back, stride floats each: componentCount values, then the keyframe's
   * position in the cycle, then four curve control values, then, for flag 0x8, three spline
   * weights.
   */
  public final float[] keyframeData;
  @Nullable public final FilterOperation[] components;
  @Nullable public final Object[] objects;

  public final int keyframeCount;
  public final int stride;
  public final int componentCount;
  public final int flags;

  @Nullable
  public final Runnable onFinished;

  public KeyframeAnimation(@Nonnull Property property, double now, float accumulatedRate, @Nonnull PropertyAnimation anim, double start, double offset, @Nonnull float[] keyframeData, @Nullable FilterOperation[] components, @Nullable Object[] objects, int stride, int componentCount, int keyframeCount, int flags, @Nullable Runnable onFinished) {
    PropertyAnimation animation = anim;
    // The delay is divided by the accumulated rate only, while speed is folded into rate; e.g.
    // delay 1, accumulated rate 2 and speed 3 give a start 0.5 after now and a rate of 6.
    this.startTime = now + AnimationMath.delayOf(animation, offset) / accumulatedRate;
    this.rate = accumulatedRate * animation.getSpeed();
    this.segmentDuration = AnimationMath.durationOf(animation, start);
    this.cycles = AnimationMath.cycleCountOf(animation, this.segmentDuration);
    this.totalDuration = this.segmentDuration * this.cycles;
    this.keyframeData = ArrayUtils.cloneFloats(keyframeData);
    this.components = components == null ? null : ArrayUtils.copyInto(components, new FilterOperation[components.length]);
    this.objects = objects == null ? null : ArrayUtils.copyInto(objects, new Object[objects.length]);
    this.keyframeCount = keyframeCount;
    this.stride = stride;
    this.componentCount = componentCount;
    this.flags = flags;
    this.onFinished = onFinished;
  }

  /**
   * Prints the timing, then each keyframe as its values, its position with an r suffix and the
   * remaining stride values, then the components and the flags in binary.
   */
  public String toString() {
    int n = this.keyframeCount;
    int m = this.stride;
    int p = this.componentCount;
    StringBuilder sb = new StringBuilder("animation(");
    sb.append(this.startTime).append("s, ").append(this.segmentDuration).append("s, ").append(this.rate).append("x, ").append(this.cycles).append("n, ");
    sb.append("[");
    for (int i = 0; i < n; i += 1) {
      if (i > 0) sb.append(", ");
      sb.append("[comp(");
      int j = 0;
      for (; j < p; j += 1) {
        if (j > 0) sb.append(", ");
        sb.append(this.keyframeData[m * i + j]);
      }
      sb.append("), ");
      sb.append(this.keyframeData[m * i + p]).append("r");
      for (j += 1; j < m; j += 1) {
        sb.append(", ").append(this.keyframeData[m * i + j]);
      }
      sb.append("]");
    }
    sb.append("]");
    if (this.components != null) {
      for (FilterOperation component : this.components) {
        sb.append(", ").append(component);
      }
    }
    sb.append(", ").append(Integer.toBinaryString(this.flags));
    return sb.append(")").toString();
  }

  public boolean sampleInto(double now, @Nonnull float[] target, int index) {
    // Local time scaled by rate; before the start or from totalDuration on, the call returns false
    // unless the matching hold flag clamps t to that boundary.
    double t = (now - this.startTime) * this.rate;
    if (t < 0) {
      // flag 0x20: hold the first value before the start
      if ((this.flags & 0x20) == 0) return false;
      t = 0;
    } else if (this.totalDuration <= t) {
      // flag 0x40: hold the last value after the end
      if ((this.flags & 0x40) == 0) return false;
      t = this.totalDuration;
    }

    // flag 0x10: play back and forth
    boolean alternate = (this.flags & 0x10) != 0;
    double period = alternate ? 2 : 1;
    // Adding period and taking the remainder again lifts a negative remainder into [0, period);
    // e.g. segmentDuration 2 and t 3 give 1.5, or 0.5 without alternation.
    double u = t / this.segmentDuration % period;
    u = (u + period) % period;

    // flag 0x1: accumulate the value change of each completed cycle
    boolean restart = (this.flags & 1) != 0 && !alternate;
    // Completed cycles, only for accumulating playback; e.g. t 5 with segmentDuration 2 gives 2.
    int iteration = restart ? (int)Math.floor(t / this.segmentDuration) : 0;

    // When alternating, the second half of a period runs backwards, 1.5 becoming 0.5. Otherwise an
    // exact cycle boundary after the start maps to 1, so the end shows the last keyframe;
    // accumulating playback keeps 0 because iteration has already advanced.
    if (1.0 < u) u = 2.0 - u;
    else if (!restart && !alternate && u == 0 && t != 0) u = 1.0;

    assert 0 <= u && u <= 1.0;

    int i = this.findSegment(u);
    if (this.objects == null) {
      double s = this.segmentDuration / this.rate;
      double y = this.easeFactor(i, u, s);
      this.writeComponents(i, y, iteration, target, index);
    } else {
      // With objects set, only the segment index is written, as a float.
      target[index] = i;
    }
    return true;
  }

  private int findSegment(double u) {
    int i = 0;
    // Advances while the next keyframe's position is at most u, never past keyframeCount - 2 so i
    // + 1 stays valid; positions 0, 0.5, 1 give segment 1 for u 0.7 and segment 0 for u 0.3.
    for (; i + 2 < this.keyframeCount && (double) this.keyframeData[this.stride * (i + 1) + this.componentCount] <= u; i += 1) ;
    return i;
  }

  private double easeFactor(int i, double u, double s) {
    float[] a = this.keyframeData;
    float x0 = a[this.stride * i + this.componentCount];
    float x1 = a[this.stride * (i + 1) + this.componentCount];
    double y;
    // flag 0x4: step without interpolation
    if ((this.flags & 4) != 0) {
      // Stepping holds the segment's first value until u reaches the second keyframe's position.
      y = x1 <= u ? 1 : 0;
    } else if (x0 < x1) {
      int offset = this.stride * i + this.componentCount + 1;
      double t = Math.max(0.0, Math.min(1.0, (u - (double) x0) / (double) (x1 - x0)));
      // The last cubicBezier argument shrinks as the segment's real length grows: s is
      // segmentDuration divided by rate, the product is floored at 0.1, so s 2 over a segment
      // spanning 0.5 gives 1 / 1048576.
      double r = 1.0 / (Math.max(s * (x1 - x0), 0.1) * 1.048576E06);
      y = AnimationMath.cubicBezier(a[offset + 0], a[offset + 1], a[offset + 2], a[offset + 3], t, r);
    } else {
      // A segment whose positions do not increase takes its end value at once.
      y = 1;
    }
    return y;
  }
  private void writeComponents(int i, double y, int n, @Nonnull float[] target, int index) {
    float[] a = this.keyframeData;
    int b = this.stride;
    int p = this.componentCount;
    int q = this.keyframeCount;
    // flag 0x8: spline interpolation through the neighbouring keyframes
    if ((this.flags & 8) != 0) {
      int o = b * i + p + 1 + 4;
      double w0 = a[o + 0];
      double w1 = a[o + 1];
      double w2 = a[o + 2];
      for (int j = 0; j < p; j += 1) {
        float value = hermite3(a, b, q, j, i, w0, w1, w2, y);
        // Accumulating playback shifts each value by n times its change from first to last
        // keyframe.
        if (n != 0) value += (a[j + b * (q - 1)] - a[j]) * n;
        target[index + j] = value;
      }
    } else {
      for (int j = 0; j < p; j += 1) {
        double x0 = a[i * b + j];
        double x1 = a[(i + 1) * b + j];
        // Linear blend; e.g. 10 to 20 with weight 0.25 gives 12.5.
        float value = (float)(x0 + (x1 - x0) * y);
        if (n != 0) value += n * (a[j + b * (q - 1)] - a[j]);
        target[index + j] = value;
      }
    }
    FilterOperation[] components = this.components;
    if (components != null) {
      int offset = 0;
      for (FilterOperation component : components) {
        // For a MatrixType.MATRIX component, the four values six to nine places into its inputs
        // are blended spherically, overwriting what the loops above wrote; offset advances by each
        // component's input count.
        if (component == MatrixType.MATRIX) {
          double p0 = a[i * b + offset + 6];
          double p1 = a[(i + 1) * b + offset + 6];
          double p2 = a[i * b + offset + 7];
          double p3 = a[(i + 1) * b + offset + 7];
          double p4 = a[i * b + offset + 8];
          double p5 = a[(i + 1) * b + offset + 8];
          double p6 = a[i * b + offset + 9];
          double p7 = a[(i + 1) * b + offset + 9];
          double sl = p0 * p1 + p2 * p3 + p4 * p5 + p6 * p7;
          // A dot product at or beyond 1 or -1 would divide by zero below, so the first or the
          // second keyframe's values are copied instead.
          if (1.0 <= sl) {
            target[index + offset + 6] = (float)p0;
            target[index + offset + 7] = (float)p2;
            target[index + offset + 8] = (float)p4;
            target[index + offset + 9] = (float)p6;
          } else if (sl <= -1.0) {
            target[index + offset + 6] = (float)p1;
            target[index + offset + 7] = (float)p3;
            target[index + offset + 8] = (float)p5;
            target[index + offset + 9] = (float)p7;
          } else {
            // spherical interpolation between the two rotations
            double omega = Math.acos(sl) * y;
            double s1 = Math.sin(omega) / Math.sqrt(1.0 - sl * sl);
            double s0 = Math.cos(omega) - sl * s1;
            target[index + offset + 6] = (float)(p0 * s0 + p1 * s1);
            target[index + offset + 7] = (float)(p2 * s0 + p3 * s1);
            target[index + offset + 8] = (float)(p4 * s0 + p5 * s1);
            target[index + offset + 9] = (float)(p6 * s0 + p7 * s1);
          }
        }
        offset += component.getInputCount();
      }
    }
  }

  /// Evaluates a tension/continuity/bias spline segment for one component.
  private static float hermite3(@Nonnull float[] data, int stride, int count, int component, int segment, double tension, double continuity, double bias, double t) {
    double v0 = data[(segment + 0) * stride + component];
    double v1 = data[(segment + 1) * stride + component];
    // Outgoing tangent at v0 from the forward difference and, except in the first segment, the
    // backward one; with all three weights 0 an interior tangent is (v1 - vprev) / 2.
    double m0 = (v1 - v0) * (1.0 - tension) * (1.0 - continuity) * (1.0 - bias) * 0.5;
    if (segment > 0) {
      m0 += (v0 - data[(segment - 1) * stride + component]) * (1.0 - tension) * (1.0 + continuity) * (1.0 + bias) * 0.5;
    }
    // Incoming tangent at v1, adding the difference to the following keyframe only when one
    // exists.
    double m1 = (v1 - v0) * (1.0 - tension) * (1.0 + continuity) * (1.0 - bias) * 0.5;
    if (segment + 2 < count) {
      m1 += (data[(segment + 2) * stride + component] - v1) * (1.0 - tension) * (1.0 - continuity) * (1.0 + bias) * 0.5;
    }
    // Cubic Hermite polynomial in Horner form, giving v0 at t 0 and v1 at t 1.
    return (float)(((v1 * 3.0 + -3.0 * v0 - 2.0 * m0 - m1 + (2.0 * v0 - 2.0 * v1 + m0 + m1) * t) * t + m0) * t + v0);
  }
}
