/*
 * Appearance settings for activity indicators: an optional sprite image with its frame size and
 * frame origins, and a cycle duration. The static resolve methods, called by
 * ActivityIndicatorView, walk an appearance array in order and return the first value set on an
 * appearance of this type. If none is set, they fall back to built-in defaults.
 */
package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Image;
import appfront.math.Point;
import appfront.math.Size;

import com.lanrotro.appfront.ArrayUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ActivityIndicatorViewAppearance extends Appearance {

  ActivityIndicatorViewAppearance(@Nonnull Class<? extends View> viewClass, @Nullable Class<? extends AppearanceContainer>[] containerClasses) {
    super(viewClass, containerClasses);
  }

  /**
   * All-or-nothing, like the view's setter: any missing or null part, or no origins, clears all
   * three, and the origins are copied when stored.
   */
  public void setImage(@Nullable Image image, @Nullable Size frameSize, @Nullable Point[] frameOrigins) {
    if (image == null || frameSize == null || frameOrigins == null || ArrayUtils.containsNull(frameOrigins) || frameOrigins.length <= 0) {
      this.image = null;
      this.frameSize = null;
      this.frameOrigins = null;
    }
    else {
      this.image = image;
      this.frameSize = frameSize;
      this.frameOrigins = ArrayUtils.copyInto(frameOrigins, new Point[frameOrigins.length]);
    }
  }

  @Nullable
  public Image getImage() {
    return image;
  }

  @Nonnull
  static Image resolveImage(@Nonnull Appearance[] appearances) {
    // A null entry ends the search, so the array may have unused trailing slots, and entries of
    // other Appearance types are skipped; the other resolve methods walk the array the same way.
    for (Appearance appearance : appearances) {
      if (appearance == null) {
        break;
      }
      if (appearance instanceof ActivityIndicatorViewAppearance) {
        Image resolvedImage = ((ActivityIndicatorViewAppearance) appearance).image;
        if (resolvedImage != null) {
          return resolvedImage;
        }
      }
    }
    Image resolvedImage = defaultImage.get();
    assert resolvedImage != null;
    return resolvedImage;
  }
  
  @Nullable
  public Size getFrameSize() {
    return frameSize;
  }

  @Nonnull
  static Size resolveFrameSize(@Nonnull Appearance[] appearances) {
    for (Appearance appearance : appearances) {
      if (appearance == null) {
        break;
      }
      if (appearance instanceof ActivityIndicatorViewAppearance) {
        Size resolvedFrameSize = ((ActivityIndicatorViewAppearance) appearance).frameSize;
        if (resolvedFrameSize != null) {
          return resolvedFrameSize;
        }
      }
    }
    return defaultFrameSize;
  }
  
  @Nullable
  public Point[] getFrameOrigins() {
    // Returns a copy so callers cannot change the stored origins.
    Point[] origins = frameOrigins;
    return origins == null ? null : ArrayUtils.copyInto(origins, new Point[origins.length]);
  }

  @Nonnull
  static Point[] resolveFrameOrigins(@Nonnull Appearance[] appearances) {
    for (Appearance appearance : appearances) {
      if (appearance == null) {
        break;
      }
      if (appearance instanceof ActivityIndicatorViewAppearance) {
        Point[] resolvedFrameOrigins = ((ActivityIndicatorViewAppearance) appearance).frameOrigins;
        if (resolvedFrameOrigins != null) {
          return resolvedFrameOrigins;
        }
      }
    }
    return defaultFrameOrigins;
  }

  public double getDuration() {
    return duration;
  }

  public void setDuration(double duration) {
    this.duration = duration;
  }

  /**
   * NaN marks an unset duration; when no appearance sets one, the default is 0.8.
   */
  static double resolveDuration(@Nonnull Appearance[] appearances) {
    for (Appearance appearance : appearances) {
      if (appearance == null) {
        break;
      }
      if (appearance instanceof ActivityIndicatorViewAppearance) {
        double resolvedDuration = ((ActivityIndicatorViewAppearance) appearance).duration;
        if (!Double.isNaN(resolvedDuration)) {
          return resolvedDuration;
        }
      }
    }
    return 0.8;
  }

  @Nullable
  private Image image;
  @Nullable
  private Size frameSize;
  @Nullable
  private Point[] frameOrigins;
  /**
   * NaN means unset, so resolveDuration keeps looking further along the chain.
   */
  private double duration = Double.NaN;

  /**
   * The defaults below are computed from this value once, at class initialization; a later change
   * does not affect them.
   */
  static int cellUnit = 4;

  @Nonnull
  private static final ExecutorLocal<Image> defaultImage = new DefaultActivityIndicatorImage();
  /**
   * The default frame is 4 * 5 = 20 units square.
   */
  @Nonnull private static final Size defaultFrameSize = Size.create(cellUnit * 5, cellUnit * 5);
  /**
   * Eight default frames stacked vertically at x = 1, each 21 units apart (a 20-unit frame plus
   * 1): y = 1, 22, 43, ..., 148.
   */
  @Nonnull private static final Point[] defaultFrameOrigins = new Point[]{
      Point.create(1.0F, (cellUnit * 5 + 1) * 0 + 1), Point.create(1.0F, (cellUnit * 5 + 1) * 1 + 1), Point.create(1.0F, (cellUnit * 5 + 1) * 2 + 1), Point.create(1.0F, (cellUnit * 5 + 1) * 3 + 1), Point.create(1.0F, (cellUnit * 5 + 1) * 4 + 1), Point.create(1.0F, (cellUnit * 5 + 1) * 5 + 1), Point.create(1.0F, (cellUnit * 5 + 1) * 6 + 1), Point.create(1.0F, (cellUnit * 5 + 1) * 7 + 1)
  };

}
