/*
 * Completion for a controller's disappear transition. It runs the wrapped callback first, then
 * clears the disappearing flag, ends the controller's interaction and finally marks the disappear
 * transition as no longer running.
 */
package appfront.ui;

class ViewControllerFinishCompletion implements Runnable {

    private final Runnable completion;
    private final ViewController controller;

    ViewControllerFinishCompletion(Runnable completion, ViewController controller) {
        this.completion = completion;
        this.controller = controller;
    }

    @Override
    public void run() {
        // The wrapped completion must be non-null, and it runs before any controller state is
        // reset.
        completion.run();
        controller.disappearing = false;
        ViewController.endInteraction(controller);
        controller.disappearTransitionRunning = false;
    }
}
