package appfront.layer;

/**
 * The text-change delegate dispatch.
 *
 */
class TextInputEndEditingTask implements Runnable {

    private final TextInputLayer          layer;
    /**
     * Holds the byUser flag passed to loadAsset.
     */
    private final boolean                 enabled;
    final TextInputDelegateForwarder      owner;

    /**
     * Initializes the adapter.
     *
     * @param owner the forwarder that created the task
     * @param layer the layer being observed
     * @param enabled the user initiated state
     */
    TextInputEndEditingTask(TextInputDelegateForwarder owner, TextInputLayer layer, boolean enabled) {
        this.owner = owner;
        this.layer = layer;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // Text is already stored on both layers before this task runs, so the listener sees the
        // new text.
        if (layer.listener2 != null)
           layer.listener2.onChange(enabled);
    }
}
