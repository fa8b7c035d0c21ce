package appfront.layer;

import javax.annotation.Nonnull;

/**
 * Controls how text is truncated.
 */
public enum TextTruncationMode {
    /**
     * NONE is the default of TextLayer.truncationModeProperty.
     */
    @Nonnull NONE,
    @Nonnull END,
    @Nonnull START
}
