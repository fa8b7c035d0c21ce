/*
 * Connects layers to a window's layer node and turns container operations into calls on the layer
 * itself. It also creates the root and text-input layers and stores the surface handles that
 * LayerChangeHandler later releases or reattaches.
 */
package appfront.layer;

import appfront.ui.Window;

import com.lanrotro.appfront.layer.LayerContainer;
import com.lanrotro.appfront.layer.LayerNode;
import com.lanrotro.appfront.layer.LayerSurface2;

class LayerBinder implements LayerContainer {

    @Override
    public void addLayer(Layer layer) {
        // All peer work is done on the presentation copy; the model only gets the mask flag.
        Layer pLayer = layer.getPresentation();

        Window window = pLayer.getWindow();
        assert window != null;

        LayerNode node = window.getAdapter(LayerNode.class);
        assert node != null;

        // Both peer fields must be set before getEffectiveMediaTime runs, because PlayerLayer and
        // TextLayer cast presentationPeer in that method and push their state into it.
        pLayer.modelPeer = pLayer.presentationPeer = node.getPrimarySurface();
        layer.masksToBounds = true;

        pLayer.masksToBounds = true;
        pLayer.getEffectiveMediaTime();
    }


    @Override
    public void insertLayer(Layer layer, int index) {
        layer.startTransitionAt(index);
    }


    @Override
    public void moveLayer(Layer layer, int index) {
        layer.commitSubtree(index);
    }


    @Override
    public Layer getLayer(boolean isTextField) {
        return new TextInputLayer(isTextField);
    }

    @Override
    public Layer getRootLayer() {
        return new PlayerLayer();
    }


    @Override
    public void addLayerWithOptions(Layer layer, LayerSurface2 peer) {
        // LayerChangeHandler.bindBetween later uses this handle: it releases it when the peer is
        // torn down, and it attaches it to the new node when a peer is rebuilt.
        layer.peerHandle = peer;
    }

}
