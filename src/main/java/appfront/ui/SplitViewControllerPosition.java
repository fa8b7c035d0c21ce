package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Position of the primary ViewController.
 */
public enum SplitViewControllerPosition {
    /**
     * TOP and BOTTOM split by height; LEFT and RIGHT split by width.
     */
    @Nonnull TOP,
    @Nonnull LEFT,
    @Nonnull BOTTOM,
    @Nonnull RIGHT
}
