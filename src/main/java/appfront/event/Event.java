/*
 * Event is a reusable input event object. An EventBuilder fills it through obtain, and it goes
 * back to a pool for each executor when recycle is called. Pooled events are chained through
 * nextPooled, and recycleCount records both the chain depth and whether the event is in use.
 * Modifier keys and buttons are held as one int bitmask, indexed by Modifier ordinal.
 */
package appfront.event;

import appfront.application.Application;
import appfront.executor.ExecutorLocal;
import appfront.executor.ExecutorObject;
import appfront.ui.Responder;
import appfront.ui.Window;

import com.lanrotro.appfront.EventResponder;
import com.lanrotro.appfront.EventResponderProvider;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Event extends ExecutorObject {

  /**
   * One object shared by all events; it is returned only when getAdapter is asked for
   * EventResponder.
   */
  @Nonnull
  private static final EventResponder adapter = new ResponderSetter();

  // Recycled events form a linked list of at most 10 entries per executor.
  @Nonnull
  private static final ExecutorLocal<Event> pool = new ExecutorLocal<Event>();

  // Fields.
  @Nullable
  private Event nextPooled;
  /**
   * 0 while the event is in use. While pooled it is the event's depth in the chain, where the
   * bottom entry is 1 and the head holds the highest value.
   */
  private int recycleCount;
  @Nonnull
  private EventType type = EventType.UNKNOWN;
  @Nullable
  private Window window;
  @Nullable
  Responder target;
  private double timestamp;
  private boolean defaultPrevented;
  private int modifier;

  Event() {
  }

  void initFrom(@Nonnull EventBuilder builder) {
    this.type = builder.type;
    this.window = builder.window;
    this.target = builder.target;
    this.timestamp = builder.timestamp;
    this.modifier = builder.modifier;
    // Reset on every fill, so a reused event never carries over an earlier preventDefault.
    this.defaultPrevented = false;
  }

  @Override
  @Nullable
  public <T> T getAdapter(@Nonnull Class<T> type) {
    if (type == EventResponder.class) {
      return type.cast(adapter);
    }
    return super.getAdapter(type);
  }

  @Nonnull
  public EventType getType() {
    return type;
  }

  @Nonnull
  public Window getWindow() {
    Window pointerWindow = this.window;
    // With no window set, this falls back to the application's shared window. getCurrentTarget has
    // no such fallback and returns null instead.
    if (pointerWindow == null) {
      pointerWindow = Application.getSharedApplication().getWindow();
    }
    return pointerWindow;
  }

  @Nullable
  public Responder getTarget() {
    return target;
  }

  @Nullable
  public Responder getCurrentTarget() {
    Window window = this.window;
    if (window == null) {
      return null;
    } else {
      EventResponderProvider responderProvider = window.getAdapter(EventResponderProvider.class);
      assert responderProvider != null;
      return responderProvider.getResponder();
    }

  }

  public double getTimestamp() {
    return timestamp;
  }

  public void preventDefault() {
    defaultPrevented = true;
  }

  public boolean isDefaultPrevented() {
    return defaultPrevented;
  }

  public boolean getAltKeyState() {
    return getModifierState(Modifier.ALT);
  }

  public boolean getControlKeyState() {
    return getModifierState(Modifier.CONTROL);
  }

  public boolean getMetaKeyState() {
    return getModifierState(Modifier.META);
  }

  public boolean getShiftKeyState() {
    return getModifierState(Modifier.SHIFT);
  }

  public boolean getSecondaryButtonState() {
    return getModifierState(Modifier.SECONDARY);
  }

  public boolean getAuxiliaryButtonState() {
    return getModifierState(Modifier.AUXILIARY);
  }

  public boolean getModifierState(Modifier modifier) {
    // Each Modifier has the bit at its ordinal. For example, CONTROL has ordinal 3 and mask 8, so
    // a modifier value of 9 (ALT plus CONTROL) gives true for both ALT and CONTROL.
    return (this.modifier & (1 << modifier.ordinal())) != 0;
  }

  public int getModifier() {
    return modifier;
  }

  public void recycle() {

    // Don't recycle subclasses.
    if (this.getClass() != Event.class) {
      return;
    }

    if (recycleCount != 0) {
      // A nonzero count means the event is already in the pool, so a second recycle before the
      // next obtain fails.
      throw new IllegalStateException("Already recycled");
    }

    // Only the window is cleared here; the other fields are overwritten by initFrom when the event
    // is reused.
    this.window = null;

    Event currentNext = pool.get();
    if (currentNext == null) {
      recycleCount = 1;
      assert nextPooled == null;
      pool.set(this);
    } else if (currentNext.recycleCount < 10) {
      recycleCount = currentNext.recycleCount + 1;
      nextPooled = currentNext;
      pool.set(this);
    }
  }

  @Nonnull
  static Event obtain(@Nonnull EventBuilder builder) {
    // Pops the head of this executor's chain, or makes a new event if the chain is empty. The
    // popped event's count is set back to 0 to mark it in use, and the next entry keeps its own
    // depth.
    Event result = pool.get();
    if (result == null) {
      result = new Event();
    } else {
      pool.set(result.nextPooled);
      result.nextPooled = null;
      result.recycleCount = 0;
    }
    result.initFrom(builder);
    return result;
  }
}
