/*
 * Keeps a layer's platform peers in step with changes to the property tree. A bind clears running
 * peer animations unless a sublayer add or update is pending. A move to a new root tears down the
 * old peers and rebuilds one for the new window. Unbind and update mark the layer pending and flag
 * the parent model so it recommits.
 */
package appfront.layer;

import appfront.animation.TransactionObject;
import appfront.property.PropertyObject;
import appfront.property.RootObject;
import appfront.ui.Window;

import com.lanrotro.appfront.PropertyBinder;
import com.lanrotro.appfront.layer.LayerNode;
import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.LayerSurface2;
import com.lanrotro.appfront.layer.RootLayer;

class LayerChangeHandler extends PropertyBinder {


    @Override
    public void bind(PropertyObject modelObject) {
        Layer model = (Layer) modelObject;
        // A pending add or update means the layer is still being wired in, so its animations are
        // left alone.
        if (model.sublayerAddPending || model.sublayerUpdatePending) {
            return;
        }

        LayerProperties peer = ((Layer) modelObject).presentationPeer;
        if (peer != null) {
            peer.removeAnimations();
        }
    }


    @Override
    public void bindBetween(final PropertyObject o, final RootObject oldRoot,
                            final RootObject newRoot) {
        Layer model = ((Layer) o).getModel();
        // The cached image is thrown away on every root change, including moves with no peer and
        // moves to a null root.
        model.disposeCachedImage();

        final Layer layer = (Layer) o;

        // Teardown order matters: the surface is detached from the peer before its handle is
        // released, and the peer is emptied and updated before both references are cleared.
        if (layer.modelPeer != null) {
            if (model.peerHandle != null) {
                layer.modelPeer.setSurface((LayerSurface2) null);
                model.peerHandle.release();
            }

            layer.modelPeer.insertSublayer(null, null, null);
            layer.modelPeer.update();

            layer.modelPeer = null;
            layer.presentationPeer = null;
        }

        // Re-create the peer for the new root layer
        if (newRoot != null && newRoot.getClass() == RootLayer.class) {
            // The check compares the exact class, so only a plain RootLayer gets a new peer; a
            // subclass of RootLayer or a null root leaves the layer with no peer. Only modelPeer
            // is rebuilt here, and presentationPeer stays null.
            RootLayer root = (RootLayer) newRoot;
            Window window = root.getWindow();
            assert window != null;
            LayerNode node = window.getAdapter(LayerNode.class);
            assert node != null;

            layer.modelPeer = layer.createPeerFrom(node);

            // Without a stored handle the new peer gets no surface.
            if (model.peerHandle != null) {
                layer.modelPeer.setSurface(model.peerHandle.attachNode(node));
            }
        }
    }


    @Override
    public void unbind(final PropertyObject o) {
        assert !(o instanceof RootLayer);
        ((Layer) o).sublayerAddPending = true;

        // Only a layer held in its parent's sublayers property marks the parent; a detached layer,
        // or one held in another property, only gets its own flag.
        PropertyObject container = (o.getContainingProperty() == Layer.sublayersProperty) ?
                o.getContainer() : null;
        if (container != null) {
            // The dirty flag is always set on the parent's model, even when the container passed
            // in is a presentation copy.
            Layer model = Layer.getModelNonnull((Layer) container);
            Layer.commitDirtyFlag.set(model, true);
        }
    }


    @Override
    public void update(final PropertyObject o) {
        assert !(o instanceof RootLayer);
        ((Layer) o).sublayerUpdatePending = true;

        // Uses the same parent test as unbind, but sets the update flag instead of the add flag.
        PropertyObject container = (o.getContainingProperty() == Layer.sublayersProperty) ?
                o.getContainer() : null;
        if (container != null) {
            Layer model = Layer.getModelNonnull((Layer) container);
            Layer.commitDirtyFlag.set(model, true);
        }
    }

}
