/*
 * A ViewController subclass that stores only the SplitViewController it belongs to, passed in at
 * construction.
 */
package appfront.ui;

class SplitContentController extends ViewController {
    final SplitViewController splitViewController;

    SplitContentController(SplitViewController splitViewController) {
        super();
        this.splitViewController = splitViewController;
    }
}
