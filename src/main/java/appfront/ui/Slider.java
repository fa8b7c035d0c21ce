/*
 * Draws a horizontal value slider from layers: a minimum-value image and a maximum-value image at
 * the ends, a track split at the thumb position into two clipping containers, and a thumb layer.
 * The value is clamped between minimumValue and maximumValue, and each change of value or range
 * goes through updateLayerFrames, which splits the cached trackRect and places the thumb.
 * trackRect itself is recomputed only by updateBackgroundColor, from the current bounds and image
 * sizes, so frames laid before that pass use a zero track. Track and thumb images are looked up
 * per control state, first in this instance's maps and then through SliderAppearance, which ends
 * in built-in defaults. Pointer drags become value deltas proportional to the track width.
 */
package appfront.ui;

import appfront.event.Event;
import appfront.event.PointerEvent;
import appfront.graphics.Image;
import appfront.layer.ContentsRenderingMode;
import appfront.layer.Layer;
import appfront.math.Point;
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

public class Slider extends Control {

    // region Contained Views

    @Nullable
    private Image minimumValueImage;
    @Nullable
    private Image maximumValueImage;
    /**
     * Per-state overrides set on this instance; while null, lookups go through the appearance
     * chain instead (see minimumTrackImagesOrDefault).
     */
    @Nullable
    private Map<Set<ControlState>, Image> minimumTrackImages;
    @Nullable
    private Map<Set<ControlState>, Image> maximumTrackImages;
    @Nullable
    private Map<Set<ControlState>, Image> thumbImages;

    /**
     * The range starts as 0 to 1, since maximumValue defaults to 1.0f below; each value or range
     * setter re-clamps value into it.
     */
    private float minimumValue;
    private float value;

    // endregion

    // region State

    private float lastPointerX;

    @Nonnull
    private final Layer minimumValueLayer = new Layer();
    @Nonnull
    private final Layer maximumValueLayer = new Layer();
    /**
     * Each track container holds a track image layer as wide as the whole track, and the
     * container's masking shows only the part on its side of the thumb.
     */
    @Nonnull
    private final Layer minimumTrackContainer = new Layer();
    @Nonnull
    private final Layer minimumTrackLayer = new Layer();
    @Nonnull
    private final Layer maximumTrackContainer = new Layer();
    @Nonnull
    private final Layer maximumTrackLayer = new Layer();
    @Nonnull
    private final Layer thumbLayer = new Layer();

    /**
     * Track area from the last updateBackgroundColor pass; it is Rect.ZERO until then, so the
     * constructor's updateLayerFrames produces zero-width track frames.
     */
    @Nonnull
    private Rect trackRect = Rect.ZERO;

    // endregion

    // region Configuration

    private float maximumValue = 1.0f;
    /**
     * When false, dragging moves the value without sending VALUE_CHANGED, and only the release in
     * endTrackingWithEvent sends it.
     */
    private boolean continuous = true;

    public static Appearance getAppearance() {
        return getSliderAppearance();
    }

    public static Appearance getAppearanceWhenContainedIn(Class... containerClasses) {
        return getSliderAppearanceWhenContainedIn(containerClasses);
    }

    // endregion

    public Slider(@Nonnull Rect frame) {
        // Both track containers are added first, then the value images, with the thumb added last.
        // The layout manager is installed before the initial content and frame pass, which runs
        // while trackRect is still zero.
        super(frame);
        getSubviewLayer().addSublayer(minimumTrackContainer);
        minimumTrackContainer.addSublayer(minimumTrackLayer);
        getSubviewLayer().addSublayer(maximumTrackContainer);
        maximumTrackContainer.addSublayer(maximumTrackLayer);
        getSubviewLayer().addSublayer(maximumValueLayer);
        getSubviewLayer().addSublayer(minimumValueLayer);
        getSubviewLayer().addSublayer(thumbLayer);
        // Masking is what clips each full-width track image at the thumb position.
        minimumTrackContainer.setMasksToBounds(true);
        maximumTrackContainer.setMasksToBounds(true);
        getLayer().setLayoutManager(new SliderLayoutManager(this));
        updateAllContents();
        updateLayerFrames();
    }

    // region Value Configuration

    public boolean isContinuous() {
        return continuous;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public float getMinimumValue() {
        return minimumValue;
    }

    @Nonnull
    public PropertyChange setMinimumValue(float minimumValue) {
        this.minimumValue = minimumValue;
        // Re-clamps the current value into the new range; e.g. value 0.8 with a new minimum of 0.9
        // becomes 0.9.
        value = Math.max(minimumValue, Math.min(maximumValue, value));
        return updateLayerFrames();
    }

    public float getMaximumValue() {
        return maximumValue;
    }

    @Nonnull
    public PropertyChange setMaximumValue(float maximumValue) {
        this.maximumValue = maximumValue;
        // The clamp takes the larger of minimumValue and the capped value, so a maximum set below
        // minimumValue leaves value at minimumValue.
        value = Math.max(minimumValue, Math.min(maximumValue, value));
        return updateLayerFrames();
    }

    public float getValue() {
        return value;
    }

    @Nonnull
    public PropertyChange setValue(float value) {
        // Programmatic changes pass no event, so no VALUE_CHANGED action is sent, but the track
        // and thumb are still re-laid.
        return setValueInternal(value, null, false);
    }

    @Nonnull
    private PropertyChange setValueInternal(float newValue, Event event, boolean force) {
        // max holds the clamped value; with range 0..1, a newValue of 1.3 gives 1.0.
        final float max = Math.max(minimumValue, Math.min(maximumValue, newValue));
        final PropertyChange change;
        // force lets the end of a drag send VALUE_CHANGED and re-lay the frames even when clamping
        // left the value unchanged.
        if (value != max || force) {
            value = max;
            // Actions are sent before the frames move, and only when an event is supplied.
            if (event != null) {
                sendActionsForControlEvent(ControlEvent.VALUE_CHANGED, event);
            }
            change = updateLayerFrames();
        } else {
            change = PropertyChange.EMPTY;

        }
        return change;
    }

    @Nonnull
    private PropertyChange updateLayerFrames() {
        // Length of the filled part, proportional to the value's position in the range: track
        // width 200, range 0..1 and value 0.25 give 50, so the minimum container spans 50 and the
        // maximum container starts 50 further right and spans 150.
        final float minimumTrackLength = trackRect.width() * (value - minimumValue) / (maximumValue - minimumValue);
        // maximumTrackLayer is placed from maximumTrackContainer.getSize(), read after that
        // container's setFrame earlier in this same chain, because Java evaluates the receiver
        // chain before each composite argument. In the example the container is 150 wide, so its
        // track layer sits at x = 150 - 200 = -50, lining its right end up with the container's.
        // The minimum track layer stays at 0, so its left end is fixed.
        return minimumTrackContainer.setFrame(Rect.create(trackRect.origin(), minimumTrackLength, trackRect.height()))
                .composite(maximumTrackContainer.setFrame(Rect.create(trackRect.x() + minimumTrackLength, trackRect.y(), trackRect.width() - minimumTrackLength, trackRect.height())))
                .composite(minimumTrackLayer.setFrame(Rect.create(Point.ZERO, trackRect.size())))
                .composite(maximumTrackLayer.setFrame(Rect.create(maximumTrackContainer.getSize().width() - trackRect.size().width(), 0f, trackRect.size())))
                .composite(thumbLayer.setFrame(thumbRectForBounds(getBounds(), trackRect, value)));
    }

    // endregion

    // region Contained Views

    @Nullable
    public Image getMinimumValueImage() {
        return minimumValueImage;
    }

    @Nonnull
    public PropertyChange setMinimumValueImage(@Nullable Image minimumValueImage) {
        // Value image sizes feed trackRectForBounds, so layout is requested before the new
        // contents are applied.
        this.minimumValueImage = minimumValueImage;
        setNeedsLayout();
        return applyContents(minimumValueLayer, minimumValueImage, ContentsRenderingMode.TEMPLATE);
    }

    @Nullable
    public Image getMaximumValueImage() {
        return maximumValueImage;
    }

    public PropertyChange setMaximumValueImage(@Nullable Image maximumValueImage) {
        this.maximumValueImage = maximumValueImage;
        setNeedsLayout();
        return applyContents(maximumValueLayer, maximumValueImage, ContentsRenderingMode.TEMPLATE);
    }

    @Nullable
    public Image currentMinimumTrackImage() {
        return getMinimumTrackImageForState(getState());
    }

    @Nullable
    public Image getMinimumTrackImageForState(@Nonnull Set<ControlState> state) {
        return findForStates(state, minimumTrackImagesOrDefault());
    }

    @Nonnull
    private Map<Set<ControlState>, Image> minimumTrackImagesOrDefault() {
        final Map<Set<ControlState>, Image> images = this.minimumTrackImages;
        // Instance overrides win outright; only when none were set does the appearance chain
        // decide.
        return images == null ? SliderAppearance.resolveMinimumTrackImages(getAppearances()) : images;
    }

    @Nonnull
    public PropertyChange setMinimumTrackImageForState(@Nullable Image minimumTrackImage, @Nonnull Collection<ControlState> state) {
        // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not
        // itself an EnumSet, whereas the varargs overload ignores an empty call.
        return putMinimumTrackImage(minimumTrackImage, Preconditions.checkNotNull(EnumSet.copyOf(state)));
    }

    @Nonnull
    public PropertyChange setMinimumTrackImageForState(@Nullable Image minimumTrackImage, @Nonnull ControlState... state) {
        // Empty varargs change nothing and return EMPTY; state[0] also appears in the rest array,
        // and the set absorbs the duplicate.
        return state.length == 0 ? PropertyChange.EMPTY : putMinimumTrackImage(minimumTrackImage, Preconditions.checkNotNull(EnumSet.of(state[0], state)));
    }

    @Nonnull
    private PropertyChange putMinimumTrackImage(@Nullable Image image, @Nonnull Set<ControlState> states) {
        // Layout is requested because the normal-state track image height sets the track height.
        // The layer then gets the image for the current state, which may differ from the one just
        // stored.
        minimumTrackImages = putForStates(image, states, minimumTrackImages);
        setNeedsLayout();
        return applyContents(minimumTrackLayer, currentMinimumTrackImage(), ContentsRenderingMode.TEMPLATE);
    }

    @Nullable
    public Image currentMaximumTrackImage() {
        return getMaximumTrackImageForState(getState());
    }

    @Nullable
    public Image getMaximumTrackImageForState(@Nonnull Set<ControlState> state) {
        return findForStates(state, maximumTrackImagesOrDefault());
    }

    @Nonnull
    private Map<Set<ControlState>, Image> maximumTrackImagesOrDefault() {
        final Map<Set<ControlState>, Image> images = this.maximumTrackImages;
        return images == null ? SliderAppearance.resolveMaximumTrackImages(getAppearances()) : images;
    }

    @Nonnull
    public PropertyChange setMaximumTrackImageForState(@Nullable Image maximumTrackImage, @Nonnull Collection<ControlState> state) {
        return putMaximumTrackImage(maximumTrackImage, Preconditions.checkNotNull(EnumSet.copyOf(state)));
    }

    @Nonnull
    public PropertyChange setMaximumTrackImageForState(@Nullable Image maximumTrackImage, @Nonnull ControlState... state) {
        return state.length == 0 ? PropertyChange.EMPTY : putMaximumTrackImage(maximumTrackImage, Preconditions.checkNotNull(EnumSet.of(state[0], state)));
    }

    @Nonnull
    private PropertyChange putMaximumTrackImage(@Nullable Image image, @Nonnull Set<ControlState> states) {
        // Same steps as putMinimumTrackImage, for the maximum track layer.
        maximumTrackImages = putForStates(image, states, maximumTrackImages);
        setNeedsLayout();
        return applyContents(maximumTrackLayer, currentMaximumTrackImage(), ContentsRenderingMode.TEMPLATE);
    }

    @Nullable
    public Image currentThumbImage() {
        return getThumbImageForState(getState());
    }

    @Nullable
    public Image getThumbImageForState(Set<ControlState> state) {
        final Map<Set<ControlState>, Image> map = thumbImagesOrDefault();
        final Image image = map.get(state);
        // Exact state match first, then the normal-state image; when the normal entry is missing
        // too, the result is null, which layout treats as a zero-sized thumb.
        return image == null ? map.get(normalStates) : image;
    }

    @Nonnull
    private Map<Set<ControlState>, Image> thumbImagesOrDefault() {
        final Map<Set<ControlState>, Image> images = this.thumbImages;
        return images == null ? SliderAppearance.resolveThumbImages(getAppearances()) : images;
    }

    @Nonnull
    public PropertyChange setThumbImageForState(@Nullable Image thumbImage, @Nonnull Collection<ControlState> state) {
        return putThumbImage(thumbImage, Preconditions.checkNotNull(EnumSet.copyOf(state)));
    }

    @Nonnull
    public PropertyChange setThumbImageForState(@Nullable Image thumbImage, @Nonnull ControlState... state) {
        return state.length == 0 ? PropertyChange.EMPTY : putThumbImage(thumbImage, Preconditions.checkNotNull(EnumSet.of(state[0], state)));
    }

    @Nonnull
    private PropertyChange putThumbImage(@Nullable Image image, @Nonnull Set<ControlState> states) {
        // The thumb's normal-state image size drives both the track inset and the thumb frame,
        // hence the layout request.
        thumbImages = putForStates(image, states, thumbImages);
        setNeedsLayout();
        return applyContents(thumbLayer, currentThumbImage(), ContentsRenderingMode.TEMPLATE);
    }

    // endregion

    // region Layout

    @Nonnull
    protected Rect minimumValueImageRectForBounds(@Nonnull Rect bounds) {
        final Size size = sizeOf(minimumValueImage);
        // Pinned to the left edge and centred vertically; e.g. bounds height 40 and image height
        // 16 give a y offset of 12.
        return Rect.create(bounds.x(), bounds.y() + Math.round((bounds.height() - size.height()) / 2.0f), size);
    }

    @Nonnull
    protected Rect maximumValueImageRectForBounds(@Nonnull Rect bounds) {
        final Size size = sizeOf(maximumValueImage);
        // Right-aligned mirror of minimumValueImageRectForBounds: x is the right edge minus the
        // image width.
        return Rect.create(bounds.x() + bounds.width() - size.width(), bounds.y() + Math.round((bounds.height() - size.height()) / 2.0f), size);
    }

    @Nonnull
    protected Rect trackRectForBounds(@Nonnull Rect bounds) {
        final Size minimumValueImageSize = sizeOf(minimumValueImage);
        final Size maximumValueImageSize = sizeOf(maximumValueImage);
        final Size minimumTrackImageSize = sizeOf(getMinimumTrackImageForState(normalStates));
        final Size maximumTrackImageSize = sizeOf(getMaximumTrackImageForState(normalStates));
        // Track height follows the taller of the two normal-state track images and is centred
        // vertically within the bounds.
        final float trackHeight = Math.max(minimumTrackImageSize.height(), maximumTrackImageSize.height());
        final Size thumbImageSize = sizeOf(getThumbImageForState(normalStates));
        // The track leaves room for both value images and the full thumb width, half a thumb at
        // each end, so the thumb centre can reach both ends inside the bounds. E.g. width 300,
        // value images 20 each and thumb 30 give width 230 and x = 20 + bounds.x + 15; width
        // bottoms out at 0 when the images fill the bounds.
        final float width = Math.max(0.0f, Math.round(bounds.width() - minimumValueImageSize.width() - maximumValueImageSize.width()) - thumbImageSize.width());
        final float x = bounds.x();
        return Rect.create(minimumValueImageSize.width() + x + Math.round(thumbImageSize.width() / 2.0f), bounds.y() + Math.round((bounds.height() - trackHeight) / 2.0f), width, trackHeight);
    }

    @Nonnull
    protected Rect thumbRectForBounds(@Nonnull Rect bounds, @Nonnull Rect trackRect, float value) {
        final Size thumbImageSize = sizeOf(getThumbImageForState(normalStates));
        // The thumb centre sits at the value's fraction along the track: track x 35, width 230 and
        // fraction 0.5 give x = round(35 + 115 - 15) = 135. The vertical offset uses bounds.height
        // only, not bounds.y.
        return Rect.create(Math.round(trackRect.x() + trackRect.width() * (value - minimumValue) / (maximumValue - minimumValue) - thumbImageSize.width() / 2.0f)
                , Math.round((bounds.height() - thumbImageSize.height()) / 2.0f), thumbImageSize);
    }

    @Nonnull
    private static Size sizeOf(@Nullable Image image) {
        return image == null ? Size.ZERO : image.getSize();
    }

    @Nonnull
    PropertyChange updateBackgroundColor() {
        // trackRect must be refreshed first, because updateLayerFrames reads it. The track and
        // thumb frames are laid again after the value image frames are set.
        final Rect bounds = getBounds();
        trackRect = trackRectForBounds(bounds);
        return updateLayerFrames()
                .composite(minimumValueLayer.setFrame(minimumValueImageRectForBounds(bounds)))
                .composite(maximumValueLayer.setFrame(maximumValueImageRectForBounds(bounds)))
                .composite(updateLayerFrames());
    }

    // endregion

    // region Events

    @Override
    protected boolean beginTrackingWithEvent(@Nonnull Event event) {
        if (event instanceof PointerEvent) {
            // Stored in local coordinates as the anchor for the drag deltas.
            lastPointerX = localPointForLocationInWindowX(((PointerEvent) event).getLocationInWindowX());
        }
        return super.beginTrackingWithEvent(event);
    }

    @Override
    protected boolean continueTrackingWithEvent(@Nonnull Event event) {
        if (event instanceof PointerEvent) {
            final float x = localPointForLocationInWindowX(((PointerEvent) event).getLocationInWindowX());
            // Moves of up to 5 units are ignored until the pointer is captured. lastPointerX
            // advances only when a step is applied, so small moves add up until they pass the
            // threshold; after capture, every move applies.
            if (((PointerEvent) event).isPointerCaptured() || 5.0f < Math.abs(x - lastPointerX)) {
                // Converts the pixel delta into a value delta: with range 1 and track width 230,
                // moving 46 units right adds 0.2. VALUE_CHANGED goes out only when continuous is
                // set.
                setValueInternal(value + (maximumValue - minimumValue) * (x - lastPointerX) / trackRect.width(), continuous ? event : null, false);
                lastPointerX = x;
                ((PointerEvent) event).capturePointer(this);
            }
        }
        return super.continueTrackingWithEvent(event);
    }

    @Override
    protected void endTrackingWithEvent(@Nonnull Event event) {
        if (event instanceof PointerEvent) {
            final float x = localPointForLocationInWindowX(((PointerEvent) event).getLocationInWindowX());
            if (((PointerEvent) event).isPointerCaptured() || 5.0f < Math.abs(x - lastPointerX)) {
                // With force=true and the event always passed, a release that enters this branch
                // sends VALUE_CHANGED even when the value did not move, which is how a
                // non-continuous slider reports its final value.
                setValueInternal(value + (maximumValue - minimumValue) * (x - lastPointerX) / trackRect.width(), event, true);
                lastPointerX = x;
                ((PointerEvent) event).capturePointer(this);
            }
        }
        super.endTrackingWithEvent(event);
    }

    @Override
    public boolean eventInside(@Nonnull PointerEvent event) {
        // While tracking, every pointer event counts as inside, so a drag keeps working after the
        // pointer leaves the bounds.
        return isTracking() || super.eventInside(event);
    }

    // endregion

    // region Updates

    @Nonnull
    @Override
    PropertyChange invalidateState() {
        return super.invalidateState()
                .composite(updateLayerFrames());
    }

    @Nonnull
    private PropertyChange updateAllContents() {
        // Applies the current-state image to each layer; instance maps override appearance images
        // here as well.
        return PropertyChange.EMPTY
                .composite(applyContents(minimumValueLayer, minimumValueImage, ContentsRenderingMode.TEMPLATE))
                .composite(applyContents(maximumValueLayer, maximumValueImage, ContentsRenderingMode.TEMPLATE))
                .composite(applyContents(minimumTrackLayer, currentMinimumTrackImage(), ContentsRenderingMode.TEMPLATE))
                .composite(applyContents(maximumTrackLayer, currentMaximumTrackImage(), ContentsRenderingMode.TEMPLATE))
                .composite(applyContents(thumbLayer, currentThumbImage(), ContentsRenderingMode.TEMPLATE));
    }

    @Nonnull
    @Override
    PropertyChange updateBackgroundColorRecursively() {
        // After the base pass, re-applies every layer's image and the frames, then requests
        // layout.
        final PropertyChange change = super.updateBackgroundColorRecursively()
                .composite(updateAllContents())
                .composite(updateLayerFrames());
        setNeedsLayout();
        return change;
    }

    // endregion

    // region Appearance

    @Nonnull
    public static SliderAppearance getSliderAppearance() {
        // Passes a null container array, the case with no container classes.
        return getSliderAppearanceWhenContainedIn(null);
    }

    @Nonnull
    public static SliderAppearance getSliderAppearanceWhenContainedIn(@Nullable Class<? extends AppearanceContainer>... containerClasses) {
        return getAppearanceOfSubclassWhenContainedIn(Slider.class, containerClasses);
    }

    @Nonnull
    public static SliderAppearance getAppearanceOfSubclass(@Nonnull Class<? extends Slider> targetClass) {
        return getAppearanceOfSubclassWhenContainedIn(targetClass, null);
    }

    @Nonnull
    public static SliderAppearance getAppearanceOfSubclassWhenContainedIn(@Nonnull Class<? extends Slider> targetClass, @Nullable Class<? extends AppearanceContainer>... containerClasses) {
        // When the registry has no match, a new SliderAppearance is created and registered under
        // targetClass.
        SliderAppearance appearance = (SliderAppearance) AppearanceRegistry.getInstance().find(targetClass, containerClasses);
        if (appearance == null) {
            appearance = new SliderAppearance(targetClass, containerClasses);
            AppearanceRegistry.getInstance().register(targetClass, appearance);
        }
        return appearance;
    }

    // endregion
}
