/*
 * Deferred task that lets an optional transition clean up after bringing in a view, passing null
 * as the old view.
 */
package appfront.ui;

class ViewTransitionCleanupTask implements Runnable {

    private final ViewTransition transition;

    private final View view;

    ViewTransitionCleanupTask(ViewTransition transition, View view) {
        this.transition = transition;
        this.view = view;
    }

    @Override
    public void run() {
        if (transition != null) {
            transition.cleanup(null, view);
        }
    }
}
