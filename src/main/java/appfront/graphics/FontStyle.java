package appfront.graphics;

import javax.annotation.Nonnull;

/**
 * Passed to Font constructor as an optional parameter.
 */
public enum FontStyle {

    /**
     * NORMAL is what Font uses when no style, or a URI, is given.
     */
    @Nonnull NORMAL,
    @Nonnull ITALIC,
    @Nonnull OBLIQUE,
}
