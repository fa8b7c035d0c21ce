/*
 * Completion for swapping a window root controller's content. After the transition, the new
 * controller is told it moved into the owner. The old controller is then told it is leaving and is
 * removed from its parent.
 */
package appfront.ui;

class WindowChildTransitionCompletion implements Runnable {

    final WindowRootViewController owner;
    private final ViewController newController;
    private final ViewController oldController;

    WindowChildTransitionCompletion(WindowRootViewController owner, ViewController newController,
            ViewController oldController) {
        this.owner = owner;
        this.newController = newController;
        this.oldController = oldController;
    }

    @Override
    public void run() {
        newController.didMoveToParentViewController(owner);
        // The old controller is notified with a null parent before it is removed, and only after
        // the new one has finished its move.
        oldController.willMoveToParentViewController(null);
        oldController.removeFromParentViewController();
    }
}
