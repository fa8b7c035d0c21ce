/*
 * Activity indicator that animates a sprite sheet. indicatorLayer holds the whole image inside
 * containerLayer, which is one frame in size and clips, so shifting indicatorLayer by a frame's
 * origin shows that frame. Image, frame size, origins and duration come from the view's own
 * settings when set, and otherwise from the matching appearances. updateLayer rebuilds the layers
 * when these inputs, the animating state or the background change, and prefetches an image that is
 * not yet realized.
 */
package appfront.ui;

import appfront.animation.CalculationMode;
import appfront.graphics.Image;
import appfront.layer.ContentsRenderingMode;
import appfront.layer.Layer;
import appfront.math.Point;
import appfront.math.Position;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.ArrayUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ActivityIndicatorView extends View {

  public static Appearance getAppearance() {
    return getDefaultAppearance();
  }

  public static Appearance getAppearanceWhenContainedIn(Class... containerClasses) {
    return getAppearanceForContainers(containerClasses);
  }

  public ActivityIndicatorView(@Nonnull Rect frame) {
    super(frame);
    containerLayer.setMasksToBounds(true);
    getLayer().addSublayer(containerLayer);
    indicatorLayer = new Layer();
    // Anchor point zero makes a position of (-x, -y) place sprite point (x, y) at the container's
    // top-left corner.
    indicatorLayer.setAnchorPoint(Point.ZERO);
    containerLayer.addSublayer(indicatorLayer);
    getLayer().setLayoutManager(new ActivityIndicatorLayoutManager(this));
  }

  /**
   * Preferred size and sizeThatFits ignore their hints and report one frame's size.
   */
  @Override
  protected float defaultPreferredWidth(float heightHint) {
    return getFrameSize().width();
  }

  @Override
  protected float defaultPreferredHeight(float widthHint) {
    return getFrameSize().height();
  }

  @Nonnull
  @Override
  public Size sizeThatFits(Size size) {
    return getFrameSize();
  }

  /**
   * Sizes the clip to one frame. Once the image is realized, it shows frame 0 and starts or stops
   * the frame-cycling animation; until then it clears the sprite and prefetches the image.
   */
  final void updateLayer() {
    containerLayer.setSize(getFrameSize());
    Image activityImage = resolveImage();
    if (activityImage.getState().isRealized()) {
      Point[] origins = resolveFrameOrigins();
      applyContents(indicatorLayer, activityImage, ContentsRenderingMode.ORIGINAL);
      indicatorLayer.setFrame(Rect.create(-origins[0].x(), -origins[0].y(), activityImage.getSize()));
      if (animating) {
        double resolvedDuration = resolveDuration();
        // Reference comparison: resolveFrameOrigins hands back the same stored array while the
        // settings are unchanged, so the running animation is kept rather than restarted. setImage
        // stores a new copy, which forces a rebuild.
        if (animatedOrigins != origins || animatedDuration != resolvedDuration) {
          animatedOrigins = origins;
          animatedDuration = resolvedDuration;
          // One keyframe per origin plus a copy of the first at the end; for example, 8 origins
          // give 9 discrete positions, looping forever over the resolved duration.
          Position[] positions = new Position[origins.length + 1];
          for (int i = 0; i < origins.length; ++i) {
            positions[i] = Position.create(-origins[i].x(), -origins[i].y());
          }
          positions[origins.length] = positions[0];
          indicatorLayer.addAnimation(Layer.positionProperty.keyframeAnimationBuilder(positions).duration(resolvedDuration).calculationMode(CalculationMode.DISCRETE).repeatCount(Float.POSITIVE_INFINITY).build());
        }
      }
      else {
        // Clearing the cache makes the next start add the animation again, even with the same
        // origins.
        indicatorLayer.removeAllAnimations();
        animatedOrigins = null;
      }
    }
    else {
      applyContents(indicatorLayer, null, ContentsRenderingMode.ORIGINAL);
      indicatorLayer.removeAllAnimations();
      animatedOrigins = null;
      // ImagePrefetchDone is registered as the prefetch's completion callback for this view.
      activityImage.prefetch().done(new ImagePrefetchDone(this));
    }
  }

  /**
   * Each resolver prefers the view's own value and otherwise falls back to
   * ActivityIndicatorViewAppearance, which searches the appearances in order and ends with a
   * default.
   */
  @Nonnull
  Image resolveImage() {
    Image resolvedImage = image;
    if (resolvedImage == null) {
      resolvedImage = ActivityIndicatorViewAppearance.resolveImage(getAppearances());
    }
    return resolvedImage;
  }

  @Nonnull
  Size getFrameSize() {
    Size resolvedFrameSize = frameSize;
    if (resolvedFrameSize == null) {
      resolvedFrameSize = ActivityIndicatorViewAppearance.resolveFrameSize(getAppearances());
    }
    return resolvedFrameSize;
  }

  @Nonnull
  Point[] resolveFrameOrigins() {
    Point[] resolvedFrameOrigins = frameOrigins;
    if (resolvedFrameOrigins == null) {
      resolvedFrameOrigins = ActivityIndicatorViewAppearance.resolveFrameOrigins(getAppearances());
    }
    return resolvedFrameOrigins;
  }

  /**
   * A NaN duration marks it as unset, so the appearance value is used.
   */
  double resolveDuration() {
    return Double.isNaN(duration) ? ActivityIndicatorViewAppearance.resolveDuration(getAppearances()) : duration;
  }

  /**
   * All-or-nothing: a null argument, an empty origins array or a null origin clears all three, so
   * the view falls back to appearances. Otherwise the origins are copied, and layers and layout
   * are refreshed at once.
   */
  @Nonnull
  public PropertyChange setImage(@Nullable Image image, @Nullable Size frameSize, @Nullable Point[] frameOrigins) {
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
    updateLayer();
    setNeedsLayout();
    return PropertyChange.EMPTY;
  }

  /**
   * Takes effect the next time updateLayer runs, for example through startAnimating.
   */
  public void setDuration(double duration) {
    this.duration = duration;
  }

  public double getDuration() {
    return resolveDuration();
  }

  public boolean isAnimating() {
    return animating;
  }

  /**
   * Unhides the view when hidesWhenStopped is set. animating already defaults to true.
   */
  public void startAnimating() {
    if (hidesWhenStopped) {
      setHidden(false);
    }
    animating = true;
    updateLayer();
  }

  public void stopAnimating() {
    if (hidesWhenStopped) {
      setHidden(true);
    }
    animating = false;
    updateLayer();
  }

  public boolean hidesWhenStopped() {
    return hidesWhenStopped;
  }

  public void setHidesWhenStopped(boolean hidesWhenStopped) {
    this.hidesWhenStopped = hidesWhenStopped;
  }

  @Override
  PropertyChange updateBackgroundColorRecursively() {
    PropertyChange propertyChange = super.updateBackgroundColorRecursively();
    updateLayer();
    setNeedsLayout();
    return propertyChange;
  }

  @Nonnull
  public static ActivityIndicatorViewAppearance getDefaultAppearance() {
    return getAppearanceForContainers(null);
  }

  @Nonnull
  public static ActivityIndicatorViewAppearance getAppearanceForContainers(@Nullable Class<? extends AppearanceContainer>... containerClasses) {
    return getAppearanceOfSubclassWhenContainedIn(ActivityIndicatorView.class, containerClasses);
  }

  @Nonnull
  public static ActivityIndicatorViewAppearance getAppearanceOfSubclass(@Nonnull Class<? extends ActivityIndicatorView> viewClass) {
    return getAppearanceOfSubclassWhenContainedIn(viewClass, null);
  }

  /**
   * Returns the registered appearance for this class and these containers, creating and
   * registering one on first use; the cast expects any entry found to be of this appearance type.
   */
  @Nonnull
  public static ActivityIndicatorViewAppearance getAppearanceOfSubclassWhenContainedIn(@Nonnull Class<? extends ActivityIndicatorView> viewClass, @Nullable Class<? extends AppearanceContainer>... containerClasses) {
    ActivityIndicatorViewAppearance appearance;
    appearance = (ActivityIndicatorViewAppearance) AppearanceRegistry.getInstance().find(viewClass, containerClasses);
    if (appearance == null) {
      appearance = new ActivityIndicatorViewAppearance(viewClass, containerClasses);
      AppearanceRegistry.getInstance().register(viewClass, appearance);
    }
    return appearance;
  }

  @Nullable
  private Image image;
  @Nullable
  private Size frameSize;
  @Nullable
  private Point[] frameOrigins;
  /**
   * Origins the installed animation was built from, paired with animatedDuration; null when no
   * animation is installed.
   */
  @Nullable
  private Point[] animatedOrigins;
  private double animatedDuration;
  private double duration = Double.NaN;
  private boolean animating = true;
  private boolean hidesWhenStopped = true;
  @Nonnull Layer containerLayer = new Layer();
  @Nonnull private Layer indicatorLayer;

}
