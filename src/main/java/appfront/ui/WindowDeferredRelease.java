/*
 * Deferred task that starts the window's pending pointer for its target, but only if that target
 * had no pending builder at the time the task runs.
 */
package appfront.ui;

class WindowDeferredRelease implements Runnable {

    final Window window;

    private final Window.PointerTarget task;

    WindowDeferredRelease(Window window, Window.PointerTarget task) {
        this.window = window;
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.hadPendingBuilder) {
            window.startPendingPointer(task);
        }
    }
}
