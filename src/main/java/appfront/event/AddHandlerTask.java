/*
 * Packages registering one handler with a dispatcher as a Runnable, so the addition can run later.
 */
package appfront.event;

class AddHandlerTask implements Runnable {

  final EventDispatcher dispatcher;

  private final EventHandler handler;

  AddHandlerTask(EventDispatcher dispatcher, EventHandler handler) {
    this.dispatcher = dispatcher;
    this.handler = handler;
  }

  @Override
  public void run() {
    dispatcher.addHandler(handler);
  }
}
