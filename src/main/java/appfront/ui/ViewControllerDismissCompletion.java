/*
 * Completion for a controller's appear transition. It runs the wrapped callback first, then clears
 * the appearing flag, ends the controller's interaction and finally marks the appear transition as
 * no longer running.
 */
package appfront.ui;

class ViewControllerDismissCompletion implements Runnable {

    private final Runnable completion;
    private final ViewController controller;

    ViewControllerDismissCompletion(Runnable completion, ViewController controller) {
        this.completion = completion;
        this.controller = controller;
    }

    @Override
    public void run() {
        // The wrapped completion must be non-null, and it runs before any controller state is
        // reset.
        completion.run();
        controller.appearing = false;
        ViewController.endInteraction(controller);
        controller.appearTransitionRunning = false;
    }
}
