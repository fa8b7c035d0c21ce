package appfront.layer;

import com.lanrotro.appfront.layer.LayerType;

/**
 * The text-input delegate dispatch.
 *
 */
class TextInputScrollOriginTask implements Runnable {

    private final TextInputLayer          layer;
    private final float                   originY;
    private final boolean                 animated;
    private final boolean                 forced;
    final TextInputDelegateForwarder      owner;

    /**
     * Initializes the adapter.
     *
     * @param owner the forwarder that created the task
     * @param layer the layer being observed
     * @param newY the scroll-y value
     * @param animated the animation state
     * @param forced the forced state
     */
    TextInputScrollOriginTask(TextInputDelegateForwarder owner, TextInputLayer layer, float newY, boolean animated, boolean forced) {
        this.owner = owner;
        this.layer = layer;
        this.originY = newY;
        this.animated = animated;
        this.forced = forced;
    }

    @Override
    public void run() {
        // Editing is cleared before the scroll update and before the listener runs, so the
        // listener already sees editing as false.
        layer.setEditing(false);
        Layer parent = layer.getSuperlayer();

        // The parent comes from the model, but the type and scroll checks use the forwarder's
        // layer. Only y changes; the current x is kept.
        if ((owner.layer.layerType == LayerType.TEXT_INPUT) &&
                owner.layer.scrollable && ((parent instanceof ScrollLayer))) {
            ScrollLayer scroll = (ScrollLayer) parent;
            scroll.setScrollOrigin(scroll.getScrollOrigin().x(), originY);
        }
        // The listener is called even when no scroll origin was applied.
        if (null != layer.listener2)
            layer.listener2.onEndEditing(animated, forced);
    }
}
