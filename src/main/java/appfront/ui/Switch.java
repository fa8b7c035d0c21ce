package appfront.ui;

import appfront.event.Event;
import appfront.event.EventType;
import appfront.graphics.Image;
import appfront.layer.ContentsRenderingMode;
import appfront.layer.Gravity;
import appfront.layer.Layer;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.Preconditions;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Displays thumb image with 2 states, rendered on top of another background image. The switch’s appearance can be
 * changed by assigning different images for the normal, highlighted, and selected states.
 *
 * @see Appearance
 * @see SwitchAppearance
 */
public class Switch extends Control {

  /**
   * Each adjustment flag is an instance override. While its has-flag is false, the getter resolves
   * the value from the appearances instead.
   */
  private boolean adjustsImageWhenHighlightedValue;
  private boolean hasHighlightedAdjustment;
  private boolean adjustsImageWhenDisabledValue;
  private boolean hasDisabledAdjustment;
  /**
   * A null map means the appearance maps are used. A non-null map replaces them for every state,
   * not just the states it contains.
   */
  @Nullable
  private Map<Set<ControlState>, Image> thumbImages;
  @Nullable
  private Map<Set<ControlState>, Image> backgroundImages;
  /**
   * The thumb layer is a sublayer of this layer, so the thumb frame is in background coordinates.
   */
  @Nonnull
  private Layer backgroundLayer = new Layer();
  @Nonnull
  private Layer thumbLayer = new Layer();

  @Nonnull
  public static SwitchAppearance getAppearance() {
    return getAppearanceWhenContainedIn(null);
  }

  @Nonnull
  public static SwitchAppearance getAppearanceWhenContainedIn(
      @Nullable Class<? extends AppearanceContainer>... containerClasses) {
    return getAppearanceOfSubclassWhenContainedIn(Switch.class, containerClasses);
  }

  @Nonnull
  public static SwitchAppearance getAppearanceOfSubclass(@Nonnull Class<? extends Switch> targetClass) {
    return getAppearanceOfSubclassWhenContainedIn(targetClass, null);
  }

  @Nonnull
  public static SwitchAppearance getAppearanceOfSubclassWhenContainedIn(
      @Nonnull Class<? extends Switch> targetClass,
      @Nullable Class<? extends AppearanceContainer>... containerClasses) {
    // When no appearance is found for the class and containers, a new one is created and
    // registered under the target class.
    SwitchAppearance appearance = (SwitchAppearance) AppearanceRegistry.getInstance().find(targetClass,
        containerClasses);
    if (appearance == null) {
      appearance = new SwitchAppearance(targetClass, containerClasses);
      AppearanceRegistry.getInstance().register(targetClass, appearance);
    }
    return appearance;
  }

  public Switch(@Nonnull Rect frame) {
    super(frame);
    setContentMode(Gravity.CENTER);
    // Order matters: the background goes on the root layer, then the thumb goes inside the
    // background so it moves with it.
    getLayer().addSublayer(backgroundLayer);
    backgroundLayer.addSublayer(thumbLayer);

    getLayer().setLayoutManager(new SwitchLayoutManager(this));
    // Contents are assigned before the first opacity pass. The PropertyChange results are
    // discarded here.
    initialLayerContents();
    updateOpacity();
  }

  /**
   * A Boolean value indicating whether the switch’s images are drawn in a highlighted state.
   * <p>
   * If this property is set to true, the switch applies a 50-percent alpha value to the current images while
   * highlighted, unless an image was set for that exact state.
   * <p>
   * The default value of this property is true.
   */
  public boolean adjustsImageWhenHighlighted() {
    // An explicit value wins. Otherwise the first appearance with a non-null value decides, and
    // the default is true.
    return hasHighlightedAdjustment ? adjustsImageWhenHighlightedValue :
        SwitchAppearance.resolveAdjustsImageWhenHighlighted(getAppearances());
  }

  /**
   * A Boolean value indicating whether the switch’s images are drawn in a highlighted state.
   * <p>
   * If this property is set to true, the switch applies a 50-percent alpha value to the current images while
   * highlighted, unless an image was set for that exact state.
   * <p>
   * The default value of this property is true.
   */
  public void setAdjustsImageWhenHighlighted(boolean adjustsImageWhenHighlighted) {
    this.adjustsImageWhenHighlightedValue = adjustsImageWhenHighlighted;
    this.hasHighlightedAdjustment = true;
    updateOpacity();
  }

  /**
   * A Boolean value indicating whether the switch’s images are drawn in a highlighted state.
   * <p>
   * Unsetting it falls back to the value from the appearance.
   */
  public void unsetAdjustsImageWhenHighlighted() {
    this.hasHighlightedAdjustment = false;
    updateOpacity();
  }

  /**
   * A Boolean value indicating whether the switch’s images are drawn in a disabled state.
   * <p>
   * If the value of this property is true (the default), the switch applies a 50-percent alpha value to the current
   * images while disabled. If this value is false, the images are not adjusted.
   */
  public boolean adjustsImageWhenDisabled() {
    return hasDisabledAdjustment ? adjustsImageWhenDisabledValue :
        SwitchAppearance.resolveAdjustsImageWhenDisabled(getAppearances());
  }

  /**
   * A Boolean value indicating whether the switch’s images are drawn in a disabled state.
   * <p>
   * If the value of this property is true (the default), the switch applies a 50-percent alpha value to the current
   * images while disabled. If this value is false, the images are not adjusted.
   */
  public void setAdjustsImageWhenDisabled(boolean adjustsImageWhenDisabled) {
    this.adjustsImageWhenDisabledValue = adjustsImageWhenDisabled;
    this.hasDisabledAdjustment = true;
    updateOpacity();
  }

  /**
   * A Boolean value indicating whether the switch’s images are drawn in a disabled state.
   * <p>
   * Unsetting it falls back to the value from the appearance.
   */
  public void unsetAdjustsImageWhenDisabled() {
    this.hasDisabledAdjustment = false;
    updateOpacity();
  }

  @Override
  protected float defaultMinimumWidth(float heightHint) {
    // Minimum and preferred sizes both equal the current state's background image size, whatever
    // the hint.
    return currentBackgroundImage().getSize().width();
  }

  @Override
  protected float defaultMinimumHeight(float widthHint) {
    return currentBackgroundImage().getSize().height();
  }

  @Override
  protected float defaultPreferredWidth(float heightHint) {
    return currentBackgroundImage().getSize().width();
  }

  @Override
  protected float defaultPreferredHeight(float widthHint) {
    return currentBackgroundImage().getSize().height();
  }

  @Nonnull
  @Override
  public Size sizeThatFits(@Nonnull Size size) {
    // The requested size is ignored. The switch always fits its current background image.
    return currentBackgroundImage().getSize();
  }

  @Nonnull
  public Image currentThumbImage() {
    return getThumbImageForState(getState());
  }

  @Nonnull
  public Image currentBackgroundImage() {
    return getBackgroundImageForState(getState());
  }

  @Nonnull
  public Image getThumbImageForState(@Nonnull Set<ControlState> state) {
    // When no image is found for the state, the shared default is used. checkNotNull fails if the
    // executor-local default is null.
    Image image = findForStates(state, thumbImageMap());

    if (image == null) {
      image = Preconditions.checkNotNull(SwitchAppearance.defaultThumbImage.get());
    }
    return image;
  }

  @Nonnull
  private Map<Set<ControlState>, Image> thumbImageMap() {
    Map<Set<ControlState>, Image> thumbImages = this.thumbImages;
    return thumbImages == null ?
        SwitchAppearance.resolveThumbImages(getAppearances()) :
        thumbImages;
  }

  @Nonnull
  public Image getBackgroundImageForState(@Nonnull Set<ControlState> state) {
    Image image = findForStates(state, backgroundImageMap());

    if (image == null) {
      image = Preconditions.checkNotNull(SwitchAppearance.defaultBackgroundImage.get());
    }
    return image;
  }

  @Nonnull
  private Map<Set<ControlState>, Image> backgroundImageMap() {
    Map<Set<ControlState>, Image> backgroundImages = this.backgroundImages;
    return backgroundImages == null ? SwitchAppearance.resolveBackgroundImages(getAppearances()) :
        backgroundImages;
  }

  @Nonnull
  public PropertyChange setThumbImageForState(@Nullable Image thumbImage, @Nonnull Collection<ControlState> state) {
    // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not an
    // EnumSet. The varargs overload returns EMPTY instead.
    return applyThumbImage(thumbImage, Preconditions.checkNotNull(EnumSet.copyOf(state)));
  }

  @Nonnull
  public PropertyChange setThumbImageForState(@Nullable Image thumbImage, @Nonnull ControlState... state) {
    // state[0] is passed twice, which the set absorbs. For example, (HIGHLIGHTED, SELECTED) gives
    // {HIGHLIGHTED, SELECTED}.
    return state.length == 0 ? PropertyChange.EMPTY :
        applyThumbImage(thumbImage, Preconditions.checkNotNull(EnumSet.of(state[0], state)));
  }

  @Nonnull
  private PropertyChange applyThumbImage(@Nullable Image thumbImage, @Nonnull Set<ControlState> state) {
    // Once this field is non-null, appearance thumb images are no longer consulted for any state.
    thumbImages = Control.putForStates(thumbImage, state, thumbImages);
    // A new image can have a different size, so the thumb frame must be laid out again.
    getLayer().setNeedsLayout();
    // Opacity is recomputed because having an image for exactly the current state turns the alpha
    // adjustment off.
    return applyContents(thumbLayer, currentThumbImage(), ContentsRenderingMode.TEMPLATE).composite(updateOpacity());
  }

  @Nonnull
  public PropertyChange setBackgroundImageForState(@Nullable Image backgroundImage,
      @Nonnull Collection<ControlState> state) {
    return applyBackgroundImage(backgroundImage, Preconditions.checkNotNull(EnumSet.copyOf(state)));
  }

  @Nonnull
  public PropertyChange setBackgroundImageForState(@Nullable Image backgroundImage,
      @Nonnull ControlState... state) {
    return state.length == 0 ? PropertyChange.EMPTY :
        applyBackgroundImage(backgroundImage, Preconditions.checkNotNull(EnumSet.of(state[0], state)));
  }

  @Nonnull
  private PropertyChange applyBackgroundImage(@Nullable Image backgroundImage, @Nonnull Set<ControlState> state) {
    backgroundImages = Control.putForStates(backgroundImage, state, backgroundImages);
    getLayer().setNeedsLayout();
    return applyContents(backgroundLayer, currentBackgroundImage(), ContentsRenderingMode.TEMPLATE).composite(
        updateOpacity());
  }

  @Override
  public void sendActionsForControlEvent(ControlEvent controlEvent, Event cause) {
    // Super runs first so pointer-up listeners see the old value. The toggle then fires
    // VALUE_CHANGED with the same cause, and that recursive call does not toggle again.
    super.sendActionsForControlEvent(controlEvent, cause);
    if (controlEvent == ControlEvent.POINTER_UP_INSIDE) {
      setSelected(!isSelected()).withAnimation();
      sendActionsForControlEvent(ControlEvent.VALUE_CHANGED, cause);
    }
  }

  @Override
  public boolean pointInsideWithEvent(float x, float y, Event event) {
    // On release, x is clamped toward the opposite side. When unselected, every x >= 0 becomes 0.
    // When selected, every x < 0 becomes 0. Dragging toward the other state therefore still counts
    // horizontally.
    if (event.getType() == EventType.POINTER_END) {
      if (isSelected()) {
        x = Math.max(x, 0);
      } else {
        x = Math.min(x, 0);
      }
    }
    return super.pointInsideWithEvent(x, y, event);
  }

  @Override
  @Nonnull
  PropertyChange invalidateState() {
    // A change to SELECTED moves the thumb, so the thumb is relaid on every state change.
    return super.invalidateState().composite(layoutThumb());
  }

  @Nonnull
  PropertyChange updateBackgroundColor() {
    Image image = currentBackgroundImage();
    // The background is centred and snapped to the pixel grid. For a 100x40 switch with a 60x24
    // image, the origin is (20, 8). The thumb is laid out after this because it reads the
    // background size.
    return backgroundLayer.setFrame(Rect.create(
        getPixelGrid().snap(getSize().width() / 2.0F - image.getWidth() / 2.0F),
        getPixelGrid().snap(getSize().height() / 2.0F - image.getHeight() / 2.0F),
        image.getSize())).composite(layoutThumb());
  }

  @Nonnull
  private PropertyChange layoutThumb() {
    Image thumbImage = currentThumbImage();
    // The thumb sits at the right edge when selected and at the left otherwise, vertically centred
    // and not snapped. With a 60x24 background and a 12x20 thumb, selected gives (48, 2).
    float x = getState().contains(ControlState.SELECTED) ?
        backgroundLayer.getSize().width() - thumbImage.getWidth() : 0;
    float y = (backgroundLayer.getSize().height() - thumbImage.getHeight()) / 2;
    return thumbLayer.setFrame(Rect.create(x, y, thumbImage.getSize()));
  }


  @Nonnull
  private PropertyChange initialLayerContents() {
    return PropertyChange.EMPTY
        .composite(applyContents(thumbLayer, currentThumbImage(), ContentsRenderingMode.TEMPLATE))
        .composite(applyContents(backgroundLayer, currentBackgroundImage(), ContentsRenderingMode.TEMPLATE));
  }

  @Nonnull
  private PropertyChange updateOpacity() {
    PropertyChange change = PropertyChange.EMPTY;
    // With both adjustments off, neither layer's opacity is touched.
    if (adjustsImageWhenHighlighted() || adjustsImageWhenDisabled()) {

      // Alpha drops to .5 only when an enabled adjustment matches a state the control is in.
      float imageAlpha = ((adjustsImageWhenHighlighted() && getState().contains(ControlState.HIGHLIGHTED)) ||
          (adjustsImageWhenDisabled() && getState().contains(ControlState.DISABLED))) ? .5f : 1;

      // A layer whose map has an entry for exactly the current state stays fully opaque.
      change = change
          .composite(thumbLayer.setOpacity(thumbImageMap().containsKey(getState()) ? 1 : imageAlpha))
          .composite(backgroundLayer
              .setOpacity(backgroundImageMap().containsKey(getState()) ? 1 : imageAlpha));
    }
    return change;
  }

  @Nonnull
  @Override
  PropertyChange updateBackgroundColorRecursively() {
    // An appearance change can swap images or adjustment flags, so contents, opacity and layout
    // are all refreshed.
    PropertyChange change = super.updateBackgroundColorRecursively()
        .composite(initialLayerContents())
        .composite(updateOpacity());
    getLayer().setNeedsLayout();
    return change;

  }

}
