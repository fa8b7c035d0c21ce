/*
 * Exposes a dispatcher through the EventRegistry interface, passing each handler addition and
 * removal straight to it.
 */
package appfront.event;

class DispatcherEventRegistry implements EventRegistry {
  final EventDispatcher dispatcher;

  DispatcherEventRegistry(EventDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public void addHandler(EventHandler handler) {
    this.dispatcher.addHandler(handler);
  }

  @Override
  public void removeHandler(EventHandler handler) {
    this.dispatcher.removeHandler(handler);
  }
}
