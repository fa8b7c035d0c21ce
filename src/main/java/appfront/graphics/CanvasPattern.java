package appfront.graphics;

import appfront.executor.ExecutorObject;

import com.lanrotro.appfront.layer.Pattern;

import javax.annotation.Nonnull;

/**
 * Set the fillStyle or strokeStyle property to a {@link CanvasPattern}; then, subsequent drawings
 * using that context will use the pattern to fill or stroke the shapes drawn. The pattern is
 * obtained by calling {@link Context2D#createPattern}.
 */
public class CanvasPattern extends ExecutorObject {

    /**
     * Platform pattern handed to the canvas context when this object is set as a fill or stroke
     * style.
     */
    @Nonnull
    Pattern peer;

    CanvasPattern(@Nonnull Pattern peer) {
        this.peer = peer;
    }
}
