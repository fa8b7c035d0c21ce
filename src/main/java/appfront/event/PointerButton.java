package appfront.event;

import javax.annotation.Nonnull;

/**
 * Identifiers for buttons used in pointer events.
 */
public enum PointerButton {
  /**
   * Generally associated with the primary button.
   */
  @Nonnull LEFT,

  /**
   * Generally associated with the secondary button.
   */
  @Nonnull RIGHT,

  /**
   * Generally associated with a middle button, such as a clickable scrollwheel.
   */
  @Nonnull MIDDLE,

  /**
   * Generally associated with a fourth button on mice.
   */
  @Nonnull X1,

  /**
   * Generally associated with a fifth button on mice.
   */
  @Nonnull X2,

  /**
   * Generally associated with the eraser end of a stylus.
   */
  @Nonnull ERASER,

  /**
   * Generally associated with the event types that involve no button, like
   * mouse movement.
   */
  @Nonnull NONE
}
