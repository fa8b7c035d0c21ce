/*
 * Completion for a transition that removes a view. It detaches the old view and lets the optional
 * transition clean up with no new view. It then resets the other controller's presentation link
 * and disappear state, and finally runs the optional completion.
 */
package appfront.ui;

class ViewControllerRemoveTransitionCompletion implements Runnable {

    final ViewController controller;
    private final View view;
    private final ViewTransition transition;
    private final ViewController otherController;
    private final Runnable completion;

    ViewControllerRemoveTransitionCompletion(ViewController controller, View oldView, ViewTransition transition,
            ViewController otherController, Runnable completion) {
        this.controller = controller;
        this.view = oldView;
        this.transition = transition;
        this.otherController = otherController;
        this.completion = completion;
    }

    @Override
    public void run() {
        view.removeFromSuperview();
        if (transition != null) {
            // The removed view is passed as the old view and null as the new one, matching a
            // removal.
            transition.cleanup(view, null);
        }
        // The state reset happens on otherController, not on controller. The presenting link is
        // cleared before the disappear flags and the interaction end.
        otherController.presentingViewController = null;
        otherController.disappearing = false;
        ViewController.endInteraction(otherController);
        otherController.disappearTransitionRunning = false;
        if (completion != null) {
            completion.run();
        }
    }
}
