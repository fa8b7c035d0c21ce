/*
 * View transition that cannot be performed: both execute and cleanup throw IllegalStateException.
 */
package appfront.ui;

class UnsupportedViewTransition extends ViewTransition {

    @Override
    public void execute(View oldView, View newView, ViewTransitionOptions options) {
        throw new IllegalStateException();
    }

    @Override
    public void cleanup(View oldView, View newView) {
        throw new IllegalStateException();
    }
}
