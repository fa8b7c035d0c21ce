package appfront.layer;

/**
 * The begin-editing delegate dispatch.
 *
 */
class TextInputBeginEditingTask implements Runnable {

    private final TextInputLayer          layer;
    /**
     * Holds the byUser flag from the forwarder.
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
    TextInputBeginEditingTask(TextInputDelegateForwarder owner, TextInputLayer layer, boolean enabled) {
        this.owner = owner;
        this.layer = layer;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // listener2 is read when the task runs, not when it is created. A listener replaced in
        // between is the one called.
        if (layer.listener2 != null)
           layer.listener2.onBeginEditing(enabled);
    }
}
