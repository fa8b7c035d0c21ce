package appfront.event;

import appfront.ui.Window;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Builder for {@link PointerEvent}s.
 */
public class PointerEventBuilder extends EventBuilder {
  /**
   * One shared immutable empty set used as the default, so no set is allocated per builder.
   */
  @Nonnull private static final Set<PointerButton> emptyButtons =
      Collections.emptySet();
  @Nonnull PointerButton button = PointerButton.NONE;
  /**
   * Shares the empty default until buttons() replaces it.
   */
  @Nonnull Set<PointerButton> buttons = emptyButtons;
  @Nonnull PointerType pointerType = PointerType.MOUSE;
  float locationInWindowX;
  float locationInWindowY;
  float movementX;
  float movementY;
  float cumulativeMovementX;
  float cumulativeMovementY;
  int pointerId;
  float width;
  float height;
  float pressure;
  float tiltX;
  float tiltY;
  boolean primary;
  double doubleTapTimeout;

  public PointerEventBuilder() {
  }

  /**
   * Configure from an existing PointerEvent.
   */
  public PointerEventBuilder(@Nonnull PointerEvent template) {
    // Copies the raw location floats, not the cached Point, and shares the template's buttons set
    // rather than copying it.
    super(template);
    button = template.getButton();
    buttons = template.getButtons();
    locationInWindowX = template.getLocationInWindowX();
    locationInWindowY = template.getLocationInWindowY();
    movementX = template.getMovementX();
    movementY = template.getMovementY();
    cumulativeMovementX = template.getCumulativeMovementX();
    cumulativeMovementY = template.getCumulativeMovementY();
    pointerId = template.getPointerId();
    width = template.getWidth();
    height = template.getHeight();
    pressure = template.getPressure();
    tiltX = template.getTiltX();
    tiltY = template.getTiltY();
    pointerType = template.getPointerType();
    primary = template.isPrimary();
    doubleTapTimeout = template.getDoubleTapTimeout();
  }

  /**
   * Restore the defaults: no button, an unknown location, a pressure of 0.5,
   * a mouse pointer and a double-tap timeout of 0.5.
   */
  @Override
  @Nonnull
  public PointerEventBuilder reset() {
    button = PointerButton.NONE;
    buttons = emptyButtons;
    // A NaN location marks the position as unknown; every other numeric field except pressure and
    // timeout goes back to zero.
    locationInWindowX = Float.NaN;
    locationInWindowY = Float.NaN;
    movementX = 0;
    movementY = 0;
    cumulativeMovementX = 0;
    cumulativeMovementY = 0;
    pointerId = 0;
    width = 0;
    height = 0;
    pressure = 0.5f;
    tiltX = 0;
    tiltY = 0;
    pointerType = PointerType.MOUSE;
    primary = false;
    doubleTapTimeout = 0.5d;
    // The cast narrows the inherited return type so chained calls keep reaching the pointer
    // setters.
    return (PointerEventBuilder) super.reset();
  }

  @Override
  @Nonnull
  public PointerEventBuilder type(@Nonnull EventType type) {
    // Overriden just for the type covariance.
    return (PointerEventBuilder) super.type(type);
  }

  /**
   * Like type, these overrides only narrow the return type for chaining.
   */
  @Override
  @Nonnull
  public PointerEventBuilder window(@Nonnull Window window) {
    return (PointerEventBuilder) super.window(window);
  }

  @Override
  @Nonnull
  public PointerEventBuilder timestamp(double timestamp) {
    return (PointerEventBuilder) super.timestamp(timestamp);
  }

  @Override
  @Nonnull
  public PointerEventBuilder modifierState(@Nonnull Modifier Pointer,
      boolean pressed) {
    return (PointerEventBuilder) super.modifierState(Pointer, pressed);
  }

  @Override
  @Nonnull
  public PointerEventBuilder modifier(int modifier) {
    return (PointerEventBuilder) super.modifier(modifier);
  }

  /**
   * The single button whose press or release triggered the event, or
   * {@link PointerButton#NONE}.
   */
  @Nonnull
  public PointerEventBuilder button(@Nonnull PointerButton button) {
    // Only the button that changed; the full set of held buttons goes through buttons().
    this.button = button;
    return this;
  }

  /**
   * The set of all buttons currently down on the device of that pointer.
   */
  @Nonnull
  public PointerEventBuilder buttons(@Nonnull Set<PointerButton> buttons) {
    // The set is stored, not copied; changing a mutable set later also changes events already
    // built from it.
    this.buttons = buttons;
    return this;
  }

  /**
   * Provide the position of the event within its window.
   * 
   * @see Window
   */
  @Nonnull
  public PointerEventBuilder locationInWindow(float locationInWindowX,
      float locationInWindowY) {
    this.locationInWindowX = locationInWindowX;
    this.locationInWindowY = locationInWindowY;
    return this;
  }

  /**
   * The movement of the pointer for this event.
   */
  @Nonnull
  public PointerEventBuilder movement(float movementX, float movementY) {
    this.movementX = movementX;
    this.movementY = movementY;
    return this;
  }

  /**
   * The accumulated movement of the pointer.
   */
  @Nonnull
  public PointerEventBuilder cumulativeMovement(float cumulativeMovementX,
      float cumulativeMovementY) {
    this.cumulativeMovementX = cumulativeMovementX;
    this.cumulativeMovementY = cumulativeMovementY;
    return this;
  }

  /**
   * An identifier for the pointer causing the event.
   */
  @Nonnull
  public PointerEventBuilder pointerId(int pointerId) {
    this.pointerId = pointerId;
    return this;
  }

  /**
   * The width of the contact area caused by the pointer device.
   */
  @Nonnull
  public PointerEventBuilder width(float width) {
    this.width = width;
    return this;
  }

  /**
   * The height of the contact area caused by the pointer device.
   */
  @Nonnull
  public PointerEventBuilder height(float height) {
    this.height = height;
    return this;
  }

  /**
   * The normalized pressure of the pointer contact with the device; defaults
   * to 0.5.
   */
  @Nonnull
  public PointerEventBuilder pressure(float pressure) {
    // Stored as given; no range check is done here.
    this.pressure = pressure;
    return this;
  }

  /**
   * The tilt of the pointer device along the X axis.
   */
  @Nonnull
  public PointerEventBuilder tiltX(float tiltX) {
    this.tiltX = tiltX;
    return this;
  }

  /**
   * The tilt of the pointer device along the Y axis.
   */
  @Nonnull
  public PointerEventBuilder tiltY(float tiltY) {
    this.tiltY = tiltY;
    return this;
  }

  /**
   * The type of device generating the event.
   */
  @Nonnull
  public PointerEventBuilder pointerType(@Nonnull PointerType pointerType) {
    this.pointerType = pointerType;
    return this;
  }

  /**
   * Indicates whether or not the pointer is the primary pointer.
   */
  @Nonnull
  public PointerEventBuilder primary(boolean primary) {
    this.primary = primary;
    return this;
  }

  /**
   * The maximum allowed time between two consecutive taps for the second to
   * count as a double-tap.
   */
  @Nonnull
  public PointerEventBuilder doubleTapTimeout(double doubleTapTimeout) {
    this.doubleTapTimeout = doubleTapTimeout;
    return this;
  }

  @Override
  @Nonnull
  public PointerEvent build() {
    // Events come from a per-executor pool; the builder can be changed and reused after build
    // without affecting built events, apart from a shared buttons set.
    return PointerEvent.obtain(this);
  }
}
