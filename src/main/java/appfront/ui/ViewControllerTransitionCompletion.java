/*
 * Completion for a transition that brings a view in. It lets the optional transition clean up with
 * only the new view, then clears the other controller's appearing flag, ends its interaction and
 * marks its appear transition finished. The optional completion runs last.
 */
package appfront.ui;

class ViewControllerTransitionCompletion implements Runnable {

    final ViewController controller;
    private final ViewTransition transition;
    private final View view;
    private final ViewController otherController;
    private final Runnable completion;

    ViewControllerTransitionCompletion(ViewController controller, ViewTransition transition, View view,
            ViewController otherController, Runnable completion) {
        this.controller = controller;
        this.transition = transition;
        this.view = view;
        this.otherController = otherController;
        this.completion = completion;
    }

    @Override
    public void run() {
        if (transition != null) {
            // Null is passed as the old view, because this transition only added the view.
            transition.cleanup(null, view);
        }
        // The reset acts on otherController. The controller field is kept but not read here.
        otherController.appearing = false;
        ViewController.endInteraction(otherController);
        otherController.appearTransitionRunning = false;
        if (completion != null) {
            completion.run();
        }
    }
}
