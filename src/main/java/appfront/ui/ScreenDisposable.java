/*
 * Releases a Screen's bindings to the platform. It marks itself disposed, removes the commit
 * listener from the current AnimationContext, clears the layer host's layers and unregisters from
 * DisposableRegistry. Last, it clears the current-screen value only if that value is still this
 * screen.
 */
package appfront.ui;

import appfront.runtime.Disposable;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.CommitListener;
import com.lanrotro.appfront.DisposableRegistry;
import com.lanrotro.appfront.layer.LayerHost;

class ScreenDisposable implements Disposable {
    final Screen screen;
    private final CommitListener observer;
    private final LayerHost layerHandle;

    ScreenDisposable(Screen screen, CommitListener observer, LayerHost layerHost) {
        this.screen = screen;
        this.observer = observer;
        this.layerHandle = layerHost;
    }

    boolean disposed;

    @Override
    public void dispose() {
        // The flag is set before teardown, so anything that checks isDisposed during the steps
        // below already sees true.
        disposed = true;

        AnimationContext.current().removeCommitListener(observer);
        layerHandle.clearLayers();
        DisposableRegistry.unregister(this);

        // The identity check keeps a different screen that has since become current from being
        // removed.
        if(Screen.currentScreen.get() == screen) {
            Screen.currentScreen.remove();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
