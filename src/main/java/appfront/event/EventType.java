/*
 * Kinds of key and pointer events an Event can carry, with UNKNOWN as the default.
 */
package appfront.event;

import javax.annotation.Nonnull;

public enum EventType {
  @Nonnull KEY_DOWN, @Nonnull KEY_PRESS, @Nonnull KEY_UP, @Nonnull POINTER_START, @Nonnull POINTER_MOVE, @Nonnull POINTER_END, @Nonnull POINTER_CANCEL, @Nonnull UNKNOWN
}
