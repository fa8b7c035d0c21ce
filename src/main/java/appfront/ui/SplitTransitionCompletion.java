/*
 * Runnable that ends a split view controller swap. It tells the incoming controller it has moved
 * into the split controller, detaches the outgoing controller, and then runs the caller's
 * completion.
 */
package appfront.ui;

class SplitTransitionCompletion implements Runnable {
    final SplitViewController splitViewController;
    private final ViewController incoming;
    private final ViewController outgoing;
    private final Runnable completion;

    SplitTransitionCompletion(SplitViewController splitViewController, ViewController incoming,
        ViewController outgoing, Runnable completion) {
        super();
        this.splitViewController = splitViewController;
        this.incoming = incoming;
        this.outgoing = outgoing;
        this.completion = completion;
    }

    @Override public void run() {
        incoming.didMoveToParentViewController(splitViewController);
        outgoing.removeFromParentViewController();

        // The completion may be null; it is then skipped, and the containment changes above still
        // happen.
        if (completion != null) {
            completion.run();
        }
    }
}
