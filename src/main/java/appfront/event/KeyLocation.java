/*
 * Where on the device or keyboard a key was pressed, with STANDARD as the default.
 */
package appfront.event;

import javax.annotation.Nonnull;

public enum KeyLocation {
  @Nonnull STANDARD, @Nonnull LEFT, @Nonnull RIGHT, @Nonnull NUMPAD, @Nonnull MOBILE, @Nonnull JOYSTICK
}
