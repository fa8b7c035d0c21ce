/*
 * Keeps a Screen's windows and its layer host in step with each commit index. Before a commit it
 * prepares each window, applies or refreshes appearance when AppearanceRegistry asks for it, drops
 * the host layer and texture at the index, and inserts each window's layer model there. After the
 * commit it moves each window's model to the index, passes the index to the resource factory and
 * enables the host layer. Both callbacks return early once the screen's disposable reports
 * disposed.
 */
package appfront.ui;

import appfront.layer.Layer;

import com.lanrotro.appfront.CommitListener;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.graphics.ResourceFactory;
import com.lanrotro.appfront.layer.LayerContainer;
import com.lanrotro.appfront.layer.LayerHost;

class ScreenUpdater extends CommitListener {
    final Screen screen;
    private final LayerHost layerHost;
    private final ResourceFactory graphicsHolder;
    /**
     * -1 means no index has been seen yet, so the first assertion in each callback passes for any
     * real index.
     */
    private int selectedIndex = -1;
    private int visibleIndex = -1;

    ScreenUpdater(Screen screen, LayerHost layerHost, ResourceFactory graphicsHolder) {
        this.screen = screen;
        this.layerHost = layerHost;
        this.graphicsHolder = graphicsHolder;
    }


    @Override
    public void onBeforeCommit(int index) {
        assert screen.disposable != null;
        if(screen.disposable.isDisposed()) {
            return;
        }

        for (Window window: screen.windows) {
            window.prepareForCommit();
        }

        if(AppearanceRegistry.getInstance().needsApply()) {
            for (Window window: screen.windows) {
                window.applyAppearanceRegistry(AppearanceRegistry.getInstance());
            }
        }

        if(AppearanceRegistry.getInstance().needsRefresh()) {
            for (Window window: screen.windows) {
                window.updateBackgroundColorRecursively();
            }
        }

        // With assertions enabled, two before-commit calls in a row with the same index fail. For
        // example, 3 followed by 3 trips here, while 3 followed by 4 passes.
        assert selectedIndex != index;
        selectedIndex = index;

        // The old layer and texture at this index are removed before the windows insert their
        // models at the same index.
        layerHost.removeLayer(index);
        graphicsHolder.deleteTexture(index);

        for (Window window: screen.windows) {
            Layer model = window.getLayer().getModel();
            Preconditions.checkNotNull(model.getAdapter(LayerContainer.class)).insertLayer(model, index);
        }
    }


    @Override
    public void onAfterCommit(int index, boolean animated) {
        assert screen.disposable != null;
        if(screen.disposable.isDisposed()) {
            return;
        }
        // This has the same rule as selectedIndex, tracked separately, so a before and after pair
        // may share one index.
        assert visibleIndex != index;
        visibleIndex = index;

        for (Window window: screen.windows) {
            Layer model = window.getLayer().getModel();
            Preconditions.checkNotNull(model.getAdapter(LayerContainer.class)).moveLayer(model, index);
        }

        graphicsHolder.setMaxTextureSize(index);
        layerHost.setLayerEnabled(index, animated);
    }
}
