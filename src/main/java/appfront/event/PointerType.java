package appfront.event;

import javax.annotation.Nonnull;

/**
 * Identifiers for devices originating pointer events.
 */
public enum PointerType {

  /**
   * When the type of input device originating the event is a mouse or similar
   * device with a cursor that follows the motion of the physical hardware.
   */
  @Nonnull MOUSE,

  /**
   * When the type of input device originating the event is a stylus or pen.
   */
  @Nonnull PEN,

  /**
   * When the input originates from a touch.
   */
  @Nonnull TOUCH
}
