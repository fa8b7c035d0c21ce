package appfront.graphics;

import appfront.executor.ExecutorObject;

import com.lanrotro.appfront.layer.Gradient;

import javax.annotation.Nonnull;

/**
 * Provides a container for gradients. Allows the developer to create a {@link CanvasGradient}
 * object using {@link Context2D#createLinearGradient} or
 * {@link Context2D#createRadialGradient}. This object is opaque.
 */
public class CanvasGradient extends ExecutorObject {

    /**
     * Platform gradient handed to the canvas context when this object is set as a fill or stroke
     * style.
     */
    @Nonnull
    Gradient peer;

    CanvasGradient(@Nonnull Gradient peer) {
        this.peer = peer;
    }
}
