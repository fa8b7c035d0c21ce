/*
 * Callback that EventDispatcher calls with the sender and arguments.
 */
package appfront.event;

import javax.annotation.Nonnull;

public interface EventHandler<S, A extends EventArgs> {
  void onEvent(@Nonnull S sender, @Nonnull A args);
}
