/*
 * Add and remove side of an event source, which EventDispatcher exposes to subscribers.
 */
package appfront.event;

import javax.annotation.Nonnull;

public interface EventRegistry<S, A extends EventArgs> {

  void addHandler(@Nonnull EventHandler<S, A> handler);

  void removeHandler(@Nonnull EventHandler<S, A> handler);
}
