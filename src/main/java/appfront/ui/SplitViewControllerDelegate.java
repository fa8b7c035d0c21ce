package appfront.ui;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Delegate for customizing the transition between collapsed and expanded modes.
 */
public abstract class SplitViewControllerDelegate {

    /**
     * Gets the view controller to use as the primary view controller when the split view collapses.
     * <p>
     * This is called before the split view collapses the secondary view controller and before calls
     * to {@link #splitViewControllerCollapseSecondaryViewControllerOntoPrimaryViewController(SplitViewController, ViewController, ViewController)}
     * and {@link ViewController#collapseSecondaryViewControllerForSplitViewController(ViewController, SplitViewController)}.
     * @param splitViewController SplitViewController
     * @return Replacement primary ViewController or null.
     */
    @Nullable
    public ViewController primaryViewControllerForCollapsingSplitViewController(@Nonnull SplitViewController splitViewController) {
        // Null keeps the current primary through the collapse.
        return null;
    }

    /**
     * Determines whether the primary view controller displays any of the secondary
     * view controller’s contents when the split view controller switches to a collapsed mode.
     * <p>
     * When collapsing, the split view controller calls this method first; if it returns
     * false, it then calls the primary view controller’s
     * {@link ViewController#collapseSecondaryViewControllerForSplitViewController(ViewController, SplitViewController)} method.
     * @param splitViewController SplitViewController
     * @param secondaryViewController Secondary ViewController
     * @param primaryViewController Primary ViewController
     * @return True if the delegate combined the controllers or false if not.
     */
    public boolean splitViewControllerCollapseSecondaryViewControllerOntoPrimaryViewController(
            @Nonnull SplitViewController splitViewController,
            @Nonnull ViewController secondaryViewController,
            @Nonnull ViewController primaryViewController
    ) {
        // False lets the primary's collapseSecondaryViewControllerForSplitViewController do the
        // merging.
        return false;
    }

    /**
     * Gets the view controller to use as the primary view controller when the split view expands.
     * <p>
     * This method is called just before any calls to {@link #splitViewControllerSeparateSecondaryViewControllerFromPrimaryViewController(SplitViewController, ViewController)}
     * and {@link ViewController#separateSecondaryViewControllerForSplitViewController(SplitViewController)}
     * @param splitViewController SplitViewController
     * @return Replacement primary ViewController or null.
     */
    @Nullable
    public ViewController primaryViewControllerForExpandingSplitViewController(@Nonnull SplitViewController splitViewController) {
        // Null keeps the current primary through the expand.
        return null;
    }

    /**
     * Splits the secondary view controller from the primary view controller when the
     * split view controller switches from a collapsed presentation to an expanded
     * presentation.
     * <p>
     * If your delegate does not return a secondary view controller, the primary view
     * controller is asked for a secondary view controller directly.
     * @param splitViewController SplitViewController
     * @param primaryViewController Primary ViewController.
     * @return ViewController to use as the secondary ViewController.
     */
    @Nullable
    public ViewController splitViewControllerSeparateSecondaryViewControllerFromPrimaryViewController(@Nonnull SplitViewController splitViewController, @Nonnull ViewController primaryViewController) {
        // Null passes the request on to the primary; when that also returns null, a
        // SplitContentController becomes the secondary.
        return null;
    }

}
