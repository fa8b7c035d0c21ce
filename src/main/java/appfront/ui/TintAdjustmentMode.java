package appfront.ui;

import javax.annotation.Nonnull;

/**
 * How a view shows its tint color.
 */
public enum TintAdjustmentMode {

    /**
     * Inherits the mode of the superview; the root shows the tint as it is.
     */
    @Nonnull AUTOMATIC,

    /**
     * Shows the tint color as it is.
     */
    @Nonnull NORMAL,

    /**
     * Shows the tint color darkened to half its red, green and blue.
     */
    @Nonnull DIMMED
}
