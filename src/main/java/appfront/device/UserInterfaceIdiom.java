/*
 * Interface idioms that the deprecated Device.getUserInterfaceIdiom returns.
 */
package appfront.device;

import javax.annotation.Nonnull;

public enum UserInterfaceIdiom {
  @Nonnull UNSPECIFIED,
  @Nonnull PHONE,
  @Nonnull TABLET,
  @Nonnull DESKTOP,
  @Nonnull TV
}
