/*
 * Base argument type for EventDispatcher, with one shared empty instance.
 */
package appfront.event;

import javax.annotation.Nonnull;

public class EventArgs {
  @Nonnull
  public static final EventArgs EMPTY = new EventArgs();
}
