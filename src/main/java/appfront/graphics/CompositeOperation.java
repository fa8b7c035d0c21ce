/*
 * Compositing modes for Context2D; a context starts in SOURCE_OVER and passes each chosen value
 * unchanged to its canvas layer.
 */
package appfront.graphics;

import javax.annotation.Nonnull;

public enum CompositeOperation {

    @Nonnull SOURCE_ATOP,
    @Nonnull SOURCE_IN,
    @Nonnull SOURCE_OUT,
    @Nonnull SOURCE_OVER,
    @Nonnull DESTINATION_ATOP,
    @Nonnull DESTINATION_IN,
    @Nonnull DESTINATION_OUT,
    @Nonnull DESTINATION_OVER,
    @Nonnull LIGHTER,
    @Nonnull COPY,
    @Nonnull XOR,
}
