package appfront.graphics;

import javax.annotation.Nonnull;

/**
 * Passed to Font constructor as an optional parameter.
 */
public enum FontWeight {

    /**
     * REGULAR is what Font uses when no weight, or a URI, is given.
     */
    @Nonnull REGULAR,
    @Nonnull BOLD,
}
