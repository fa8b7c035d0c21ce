/*
 * Forwards each request to show a secondary view controller to the owning SplitViewController's
 * presentReplacedController. All four arguments are passed through unchanged, so the split
 * controller handles the transition, the completion and the sender.
 */
package appfront.ui;

class SplitSecondaryAction extends ShowSecondaryViewControllerAction {
    final SplitViewController splitViewController;

    SplitSecondaryAction(SplitViewController splitViewController) {
        super();
        this.splitViewController = splitViewController;
    }

    @Override public void showSecondaryViewController(ViewController viewController, ViewTransition transition,
        Runnable completion, ViewController sender) {
        splitViewController.presentReplacedController(viewController, transition, completion, sender);
    }
}
