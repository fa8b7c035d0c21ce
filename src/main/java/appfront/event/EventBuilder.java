/*
 * EventBuilder is a fluent builder that collects the fields of an Event, then build takes a pooled
 * event from Event.obtain and copies those fields in. The builder keeps its values after build, so
 * it can be changed and used again.
 */
package appfront.event;

import appfront.ui.Responder;
import appfront.ui.Window;

import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EventBuilder {

  @Nonnull
  EventType type = EventType.UNKNOWN;
  @Nullable
  Window window;
  @Nullable
  Responder target;
  double timestamp;
  int modifier;

  protected EventBuilder() {
    reset();
  }

  protected EventBuilder(@Nonnull Event template) {
    this.type = template.getType();
    // getWindow falls back to the application window, so a copy made from a template with no
    // window gets that shared window explicitly.
    this.window = template.getWindow();
    this.target = template.getTarget();
    this.timestamp = template.getTimestamp();
    this.modifier = template.getModifier();
  }

  @Nonnull
  public EventBuilder reset() {
    this.type = EventType.UNKNOWN;
    this.window = null;
    this.target = null;
    this.timestamp = 0;
    this.modifier = 0;
    return this;
  }

  @Nonnull
  public EventBuilder type(@Nonnull EventType type) {
    this.type = Preconditions.checkNotNull(type);
    return this;
  }

  @Nonnull
  public EventBuilder window(@Nonnull Window window) {
    this.window = window;
    return this;
  }

  @Nonnull
  public EventBuilder target(@Nonnull Responder target) {
    this.target = target;
    return this;
  }

  @Nonnull
  public EventBuilder timestamp(double time) {
    this.timestamp = time;
    return this;
  }

  @Nonnull
  public EventBuilder modifierState(@Nonnull Modifier modifier, boolean state) {
    if (state) {
      // Sets or clears one bit at the modifier's ordinal. For example, SHIFT has ordinal 7:
      // setting it ORs in 128 and clearing it ANDs with the inverse, and other bits stay the same.
      this.modifier |= (1 << modifier.ordinal());
    } else {
      this.modifier &= ~(1 << modifier.ordinal());
    }
    return this;
  }

  @Nonnull
  public EventBuilder modifier(int modifier) {
    // Replaces the whole mask, discarding any bits set earlier through modifierState.
    this.modifier = modifier;
    return this;
  }

  @Nonnull
  public Event build() {
    // Field values are copied into the event, so later changes to the builder do not affect events
    // that were already built.
    return Event.obtain(this);
  }
}
