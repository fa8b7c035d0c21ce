package appfront.layer;

import appfront.executor.Priority;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.layer.AssetLoader;

import javax.annotation.Nonnull;

/**
 * An adapter to forward text input events from the peer to the layer's listener.
 *
 * <p>A reference to the {@code TextInputLayer} being observed is referenced
 * by the adapter.</p>
 *
 */
class TextInputDelegateForwarder implements AssetLoader {

    final TextInputLayer layer;

    /**
     * Initializes the adapter.
     *
     * @param layer the layer being observed.
     */
    TextInputDelegateForwarder(TextInputLayer layer) {
        this.layer = layer;
    }

    @Override
    public void setLoaded(boolean byUser) {
       TextInputLayer model = layer.getModelTextInput();
       // Beginning to edit copies no text. It only notifies the model's listener.
       dispatch(new TextInputBeginEditingTask(this, model, byUser));
    }

    @Override
    public void loadAsset(String text, boolean byUser) {
        TextInputLayer model = layer.getModelTextInput();
        // Text from the peer is written straight into both fields, bypassing textProperty. This
        // means nothing is pushed back to the peer and no layout is requested.
        layer.text = text;
        model.text = text;
        dispatch(new TextInputEndEditingTask(this, model, byUser));
    }

    @Override
    public void finishEditing(String text, boolean bySystem, boolean immediate, float newY) {
       TextInputLayer model = layer.getModelTextInput();
       layer.text = text;
       model.text = text;
       // The task takes bySystem as its animated flag and immediate as its forced flag.
       dispatch(new TextInputScrollOriginTask(this, model, newY, bySystem, immediate));
    }

    @Override
    public void setContentSize(float size, float height) {
       // The size argument becomes the scroll width.
       dispatch(new TextInputScrollSizeTask(this, size, height));
    }

    @Override
    public boolean matchAsset(int range, int offset, String text) {
        TextInputLayer model = layer.getModelTextInput();
        // With no listener, every insertion is accepted. Otherwise the listener's answer decides.
        return ((model.listener2 == null) || model.listener2.onInsertText(range, offset, text));
    }

    // Runs the task on the layer's executor while the animation context
    // is committing; otherwise runs it right away.
    private void dispatch(@Nonnull Runnable task) {
        if (AnimationContext.current().isCommitting())
            layer.getExecutor().execute(task, Priority.NORMAL);
        else
            task.run();
    }
}
