package appfront.ui;

/**
 * Runs after a navigation transition. The incoming controller is attached and the outgoing one
 * removed, then the delegate and the navigation controller are told, and the optional completion
 * runs last.
 */
class TransitionCompletion implements Runnable {
    final NavigationController navigationController;
    private final ViewController incoming;
    private final ViewController outgoing;
    private final ViewTransition transition;
    private final Runnable completion;

    TransitionCompletion(NavigationController navigationController, ViewController incoming,
        ViewController outgoing, ViewTransition transition, Runnable completion) {
        super();
        this.navigationController = navigationController;
        this.incoming = incoming;
        this.outgoing = outgoing;
        this.transition = transition;
        this.completion = completion;
    }

    @Override public void run() {
        incoming.didMoveToParentViewController(navigationController);
        outgoing.removeFromParentViewController();

        // Reported as animated exactly when a transition ran, as in willShowViewController.
        if (navigationController.delegate != null) {
            navigationController.delegate.navigationControllerDidShowViewController(navigationController, incoming,
                transition != null);
        }
        navigationController.didShowViewController(incoming, transition != null);

        if (completion != null) {
            completion.run();
        }
    }
}
