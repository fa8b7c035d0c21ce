package appfront.ui;

/**
 * Placeholder content of a window that has no root view controller yet; its view is a plain empty
 * view.
 */
class EmptyViewController extends ViewController {

    EmptyViewController() {
        super();
    }
}
