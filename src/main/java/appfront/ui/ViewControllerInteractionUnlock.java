/*
 * Deferred task that re-enables interaction events for the whole application and then runs a
 * completion, but only while it is still the controller's pending unlock.
 */
package appfront.ui;

import appfront.application.Application;

class ViewControllerInteractionUnlock implements Runnable {

    final ViewController controller;
    private final Runnable completion;

    ViewControllerInteractionUnlock(ViewController viewController, Runnable completion) {
        this.controller = viewController;
        this.completion = completion;
    }

    @Override
    public void run() {
        // If another unlock has replaced this one, the run does nothing, so interaction is not
        // re-enabled early and this completion is skipped.
        if (controller.pendingInteractionUnlock == this) {
            Application.getSharedApplication().endIgnoringInteractionEvents();
            controller.pendingInteractionUnlock = null;
            this.completion.run();
        }
    }
}
