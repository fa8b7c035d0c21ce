package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Size class of one axis of the interface: a compact axis has little room, a regular one has
 * plenty.
 */
public enum UserInterfaceSizeClass {

    /**
     * No size class given.
     */
    @Nonnull UNSPECIFIED,

    /**
     * Little room along the axis.
     */
    @Nonnull COMPACT,

    /**
     * Plenty of room along the axis.
     */
    @Nonnull REGULAR
}
