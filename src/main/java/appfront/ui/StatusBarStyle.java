package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Status bar content style, chosen to contrast with the background.
 */
public enum StatusBarStyle {

    /**
     * Dark content, for use on light backgrounds.
     */
    @Nonnull DARK_CONTENT,

    /**
     * Light content, for use on dark backgrounds.
     */
    @Nonnull LIGHT_CONTENT
}
