/*
 * Physical orientations that Device.getOrientation and DeviceOrientationNotification report.
 */
package appfront.device;

import javax.annotation.Nonnull;

public enum DeviceOrientation {
  @Nonnull UNKNOWN,
  @Nonnull PORTRAIT,
  @Nonnull PORTRAIT_UPSIDE_DOWN,
  @Nonnull LANDSCAPE_LEFT,
  @Nonnull LANDSCAPE_RIGHT,
  @Nonnull FACE_UP,
  @Nonnull FACE_DOWN
}
