/*
 * Packages unregistering one handler from a dispatcher as a Runnable, so the removal can run
 * later.
 */
package appfront.event;

class RemoveHandlerTask implements Runnable {

  final EventDispatcher dispatcher;

  private final EventHandler handler;

  RemoveHandlerTask(EventDispatcher dispatcher, EventHandler handler) {
    this.dispatcher = dispatcher;
    this.handler = handler;
  }

  @Override
  public void run() {
    dispatcher.removeHandler(handler);
  }
}
