/*
 * Completion for a transition that removes a view. It detaches the view and restores its layer's
 * layout-prohibited flag to the value saved when the task was built. The optional transition then
 * cleans up with the view as the old view.
 */
package appfront.ui;

import appfront.layout.LayoutManager;

class ViewRemoveTransitionCompletion implements Runnable {

    private final View view;
    private final LayoutManager layoutManager;
    private final boolean layoutProhibited;
    private final ViewTransition transition;

    ViewRemoveTransitionCompletion(View view, LayoutManager layoutManager, boolean layoutProhibited,
            ViewTransition transition) {
        this.view = view;
        this.layoutManager = layoutManager;
        this.layoutProhibited = layoutProhibited;
        this.transition = transition;
    }

    @Override
    public void run() {
        view.removeFromSuperview();
        // The flag is restored only when a layout manager was captured. With null, the layer's
        // current setting is left as it is.
        if (layoutManager != null) {
            view.getLayer().setLayoutProhibited(layoutProhibited);
        }
        if (transition != null) {
            transition.cleanup(view, null);
        }
    }
}
