/*
 * Carries one pointer's button, position, movement, contact size, pressure, tilt and device type,
 * copied from a PointerEventBuilder by initFrom. obtain reuses an event from a per-executor linked
 * free list when one is present, and recycle pushes an event back onto it. Each pooled event
 * stores the list length at the moment it was pushed, which caps the pool and detects a second
 * recycle. A capture made during handling overrides the base event's current target.
 */
package appfront.event;

import appfront.executor.ExecutorLocal;
import appfront.math.Point;
import appfront.ui.Responder;

import com.lanrotro.appfront.Preconditions;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A standard pointer event.
 */
public class PointerEvent extends Event {

  /**
   * Head of this executor's free list; each pooled event links to the next through recycledNext.
   */
  @Nonnull private static ExecutorLocal<PointerEvent> pool3 =
      new ExecutorLocal<>();

  /**
   * Takes an event from the pool, or creates one, and fills it from the
   * builder.
   */
  @Nonnull
  static PointerEvent obtain(@Nonnull PointerEventBuilder builder) {
    // Pops the head: its link becomes the new head, and the zeroed count lets this event be
    // recycled again.
    PointerEvent event = pool3.get();
    if (event == null) {
      event = new PointerEvent();
    } else {
      pool3.set(event.recycledNext);
      event.recycledNext = null;
      event.recycleCount = 0;
    }
    // Each field of this class is overwritten, so a reused event keeps no position cache or
    // capture from its previous use.
    event.initFrom(builder);
    return event;
  }

  /**
   * Zero while in use; while pooled, the length of the list from this event down, e.g. 3 when two
   * events lie below it.
   */
  private int recycleCount;

  /**
   * Next pooled event; null while the event is in use.
   */
  @Nullable
  private PointerEvent recycledNext;
  @Nonnull
  private PointerButton button = PointerButton.NONE;
  @Nonnull
  private Set<PointerButton> buttons = Collections.emptySet();
  private float locationInWindowX;
  private float locationInWindowY;
  /**
   * Lazy Point cache, cleared by initFrom so a reused event cannot report an old position.
   */
  @Nullable
  private Point locationInWindow;
  private float movementX;
  private float movementY;
  private float cumulativeMovementX;
  private float cumulativeMovementY;
  private int pointerId;
  private float width;
  private float height;
  private float pressure;
  private float tiltX;
  private float tiltY;
  @Nonnull
  private PointerType pointerType = PointerType.MOUSE;
  private boolean primary;
  private double doubleTapTimeout;

  /**
   * Responder that captured the pointer, or null.
   */
  @Nullable
  private Responder capturedTarget;

  PointerEvent() {
  }

  void initFrom(@Nonnull PointerEventBuilder builder) {
    super.initFrom(builder);
    this.button = builder.button;
    // The set reference is taken as is, not copied.
    this.buttons = builder.buttons;
    this.locationInWindowX = builder.locationInWindowX;
    this.locationInWindowY = builder.locationInWindowY;
    this.locationInWindow = null;
    this.movementX = builder.movementX;
    this.movementY = builder.movementY;
    this.cumulativeMovementX = builder.cumulativeMovementX;
    this.cumulativeMovementY = builder.cumulativeMovementY;
    this.pointerId = builder.pointerId;
    this.width = builder.width;
    this.height = builder.height;
    this.pressure = builder.pressure;
    this.tiltX = builder.tiltX;
    this.tiltY = builder.tiltY;
    this.pointerType = builder.pointerType;
    this.primary = builder.primary;
    this.doubleTapTimeout = builder.doubleTapTimeout;
    this.capturedTarget = null;
  }

  @Nonnull
  public PointerButton getButton() {
    return button;
  }

  @Nonnull
  public Set<PointerButton> getButtons() {
    return buttons;
  }

  public float getLocationInWindowX() {
    return locationInWindowX;
  }

  public float getLocationInWindowY() {
    return locationInWindowY;
  }

  @SuppressWarnings("null")
  @Nonnull
  public Point getLocationInWindow() {
    // Built on the first call and then reused; x 12.5 and y 40 give one Point returned until the
    // next initFrom.
    if (locationInWindow == null) {
      locationInWindow = Point.create(locationInWindowX, locationInWindowY);
    }
    assert locationInWindow != null;
    return locationInWindow;
  }

  public float getMovementX() {
    return movementX;
  }

  public float getMovementY() {
    return movementY;
  }

  public float getCumulativeMovementX() {
    return cumulativeMovementX;
  }

  public float getCumulativeMovementY() {
    return cumulativeMovementY;
  }

  public int getPointerId() {
    return pointerId;
  }

  public float getWidth() {
    return width;
  }

  public float getHeight() {
    return height;
  }

  public float getPressure() {
    return pressure;
  }

  public float getTiltX() {
    return tiltX;
  }

  public float getTiltY() {
    return tiltY;
  }

  @Nonnull
  public PointerType getPointerType() {
    return pointerType;
  }

  public boolean isPrimary() {
    return primary;
  }

  public double getDoubleTapTimeout() {
    return doubleTapTimeout;
  }

  /**
   * Capture the pointer, making the indicated responder the current target of
   * this event.
   */
  public void capturePointer(@Nonnull Responder newTarget) {
    // Replaces any earlier capture; the last call wins.
    capturedTarget = Preconditions.checkNotNull(newTarget);
  }

  public boolean isPointerCaptured() {
    return capturedTarget != null;
  }

  @Override
  @Nullable
  public Responder getCurrentTarget() {
    // Without a capture, the target comes from the base event.
    if (capturedTarget == null) {
      return super.getCurrentTarget();
    }
    return capturedTarget;
  }

  @Override
  public String toString() {
    return "PointerEvent [button=" + button + ", buttons=" + buttons
        + ", locationInWindowX=" + locationInWindowX + ", locationInWindowY="
        + locationInWindowY + ", movementX=" + movementX + ", movementY="
        + movementY + ", cumulativeMovementX=" + cumulativeMovementX
        + ", cumulativeMovementY=" + cumulativeMovementY + ", pointerId="
        + getPointerId() + ", width=" + getWidth() + ", height=" + getHeight()
        + ", pressure=" + getPressure() + ", tiltX=" + getTiltX() + ", tiltY="
        + getTiltY() + ", pointerType=" + getPointerType() + ", primary="
        + isPrimary() + ", doubleTapTimeout=" + getDoubleTapTimeout()
        + ", window=" + getWindow() + ", type=" + getType() + ", timestamp="
        + getTimestamp() + ", modifier=" + getModifier() + "]";
  }

  /**
   * Returns this event to a per-executor pool holding at most ten events.
   */
  @Override
  public void recycle() {
    // obtain refills only PointerEvent fields, so a pooled subclass would come back with stale
    // subclass state.
    if (getClass() != PointerEvent.class) {
      // Never recycle subtypes; only base class.
      return;
    }
    // A pooled event counts at least 1, so recycling it again before obtain takes it throws.
    if (recycleCount != 0) {
      throw new IllegalStateException("Already recycled");
    }
    PointerEvent head = pool3.get();
    // Empty pool: this event becomes the only entry, with count 1.
    if (head == null) {
      recycleCount = 1;
      recycledNext = null;
      pool3.set(this);
    } else if (head.recycleCount < 10) {
      recycleCount = head.recycleCount + 1;
      recycledNext = head;
      pool3.set(this);
    }
  }

}
