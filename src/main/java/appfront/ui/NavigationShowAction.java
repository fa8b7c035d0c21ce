/*
 * Routes a show request to the held navigation controller, which pushes the given view controller
 * with the transition and completion.
 */
package appfront.ui;

/**
 * Shows view controllers by pushing them onto the navigation controller's stack.
 */
class NavigationShowAction extends ShowViewControllerAction {
    final NavigationController navigationController;

    NavigationShowAction(NavigationController navigationController) {
        super();
        this.navigationController = navigationController;
    }

    @Override public void showViewController(ViewController viewController, ViewTransition transition,
        Runnable completion, ViewController sender) {
        // The sender argument is not passed on.
        navigationController.pushViewController(viewController, transition, completion);
    }
}
