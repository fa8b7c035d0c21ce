/*
 * Platform kinds that Device.getSystemType returns from the driver.
 */
package appfront.device;

import javax.annotation.Nonnull;

public enum SystemType {
  @Nonnull ANDROID,
  @Nonnull IOS,
  @Nonnull OSX,
  @Nonnull WINDOWS,
  @Nonnull UNKNOWN
}
