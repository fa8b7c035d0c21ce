/*
 * Deferred task that starts the window's pending pointer for its target, without the
 * pending-builder check the release task makes.
 */
package appfront.ui;

class WindowDeferredUpdate implements Runnable {

    final Window window;

    private final Window.PointerTarget task;

    WindowDeferredUpdate(Window window, Window.PointerTarget task) {
        this.window = window;
        this.task = task;
    }

    @Override
    public void run() {
        window.startPendingPointer(task);
    }
}
