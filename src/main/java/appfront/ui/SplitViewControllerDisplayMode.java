package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Values for setting the split view controller’s display mode.
 */
public enum SplitViewControllerDisplayMode {

    /**
     * Collapse when the size class along the split axis is compact,
     *   otherwise display both children.
     */
    @Nonnull AUTOMATIC,

    /**
     * Always collapsed: the secondary child is collapsed onto the primary child.
     */
    @Nonnull PRIMARY_HIDDEN,

    /**
     * Display both children side-by-side.
     */
    @Nonnull ALL_VISIBLE
}
