package appfront.layer;

import com.lanrotro.appfront.layer.LayerType;

/**
 * The text-input delegate dispatch.
 *
 */
class TextInputScrollSizeTask implements Runnable {

    private final float                   width;
    private final float                   height;
    final TextInputDelegateForwarder      owner;

    /**
     * Initializes the adapter.
     *
     * @param owner the forwarder that created the task
     * @param newWidth the scroll-width value
     * @param newHeight the scroll-height value
     */
    TextInputScrollSizeTask(TextInputDelegateForwarder owner, float newWidth, float newHeight) {
        this.owner = owner;
        this.width = newWidth;
        this.height = newHeight;
    }

    @Override
    public void run() {
        // The superlayer is taken from the model. The type and scroll checks use the forwarder's
        // layer.
        Layer parent = owner.layer.getModelTextInput().getSuperlayer();

        // Outside a scrollable text input nested in a ScrollLayer, the reported size is dropped.
        if ((owner.layer.layerType == LayerType.TEXT_INPUT) &&
                owner.layer.scrollable && ((parent instanceof ScrollLayer)))
            ((ScrollLayer) parent).setScrollSize(width, height);
    }
}
