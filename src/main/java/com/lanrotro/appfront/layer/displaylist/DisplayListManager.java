/*
 * Keeps an array of DisplayListLayer objects, filled through addLayer and removeLayer, and passes
 * each call on to every layer or its backend, while subclasses supply the render and lifecycle
 * hooks. Construction registers the manager as a sublayer of its host and hands a FrameRunnable,
 * which calls renderFrame, to the current executor. After dispose, every method that calls
 * checkNotDisposed throws IllegalStateException. Upcalls and node events end by committing the
 * current AnimationContext.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.executor.Executor;
import appfront.runtime.Disposable;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.ArrayUtils;

import javax.annotation.Nonnull;

public abstract class DisplayListManager implements Disposable {

    @Nonnull
    private final DisplayListLayer2 host;
    @Nonnull
    private final DisplayListManager self;
    @Nonnull
    private DisplayListLayer[] layers = new DisplayListLayer[0];
    @Nonnull private final Runnable updateTask;
    private boolean disposed;

    public DisplayListManager(@Nonnull DisplayListLayer2 host) {
        this.updateTask = new FrameRunnable(this);
        this.host = host;
        this.self = this;

        this.host.addSublayer(this);
        Executor.currentExecutor().execute(this.updateTask);
    }

    @Override
    public void dispose() {
        // Drop all layers
        DisplayListLayer[] layers = this.layers;
        // Iterates the local reference, so a layer that calls removeLayer from its dispose swaps
        // this.layers without disturbing the loop.
        for (DisplayListLayer layer : layers) {
            layer.dispose();
        }
        // The layers should unregister themselves.
        assert this.layers.length == 0;

        // Only the first dispose detaches from the host; a repeated call still disposes the
        // current layers and leaves disposed true.
        if (!disposed) {
            this.host.removeSublayer(this);
        }
        disposed = true;
    }

    public boolean isDisposed() {
        return this.disposed;
    }

    private void checkNotDisposed() {
        if (isDisposed()) {
            throw new IllegalStateException();
        }
    }

    public DisplayListLayer2 getHost() {
        checkNotDisposed();
        return host;
    }

    /**
     * Passes the given flags to the backend of every layer.
     *
     * @param flags
     */
    public void applyFlags(int flags) {
        checkNotDisposed();
        DisplayListLayer[] layers = this.layers;
        for (DisplayListLayer layer : layers) {
            layer.getBackend().removeExpired(flags);
        }

    }

    /**
     * Returns true at the first layer whose shouldUpdate(add) is true, without asking the later
     * ones; with no layers it returns false.
     */
    public boolean dispatchInput(boolean add) {
        checkNotDisposed();
        for (DisplayListLayer layer: this.layers) {
            if (layer.shouldUpdate(add)) {
                return true;
            }
        }
        return false;
    }

    public void setLayerFlag(int mask, boolean enabled) {
        checkNotDisposed();
        for (DisplayListLayer layer : this.layers) {
            layer.update(mask, enabled);
        }
    }

    abstract public boolean renderFrame();

    public abstract void post(Runnable update);

    public abstract void onStart();

    public abstract void postToRenderThread2(Runnable update);

    abstract public void onAttach();

    public abstract void onSurfaceChanged();

    public abstract int getStatus(int flags);

    public abstract void onRelease();

    public abstract void onStop();

    public abstract boolean isPaused();

    public abstract void onDetach();

    /**
     * Event 0 only commits; events 1 to 4 run onAttach, onStart, onStop or onDetach before the
     * commit; any other code throws before committing, and x and y appear only in that message.
     */
    protected void handleUpcall(int event, long x, long y) {
        checkNotDisposed();
        switch (event) {
            case 0:
                break;
            case 1:
                onAttach();
                break;
            case 2:
                onStart();
                break;
            case 3:
                onStop();
                break;
            case 4:
                onDetach();
                break;
            default:
                throw new IllegalStateException("Unexpected upcall event " + event + " " + x + " " + y);
        }
        AnimationContext.current().commit();
    }

    /**
     * Bits 4, 1 and 2 are handled in that order, each as a full pass over the layers; for flags 7
     * every backend gets updateNodes, then every backend gets checkChanges, then every backend
     * gets updateItems.
     */
    protected void flushUpdates(int flags) {
        checkNotDisposed();
        if ((flags & 4) != 0) {
            for (DisplayListLayer layer: this.layers) {
                layer.getBackend().updateNodes();
            }
        }
        if ((flags & 1) != 0) {
            for (DisplayListLayer layer: this.layers) {
                layer.getBackend().checkChanges();
            }
        }
        if ((flags & 2) != 0) {
            for (DisplayListLayer layer: this.layers) {
                layer.getBackend().updateItems();
            }
        }
    }

    /**
     * All arguments go unchanged to each backend, and the animation context is committed once
     * after the last layer.
     */
    public void updateLayers(long deltaNanos, int offset, float intArg1, float intArg2, float intArg3, float intArg4, int flag) {
        checkNotDisposed();
        for (DisplayListLayer layer : this.layers) {
            layer.getBackend().dispatchNodeEvent(deltaNanos, offset, intArg1, intArg2, intArg3, intArg4, flag);
        }
        AnimationContext.current().commit();
    }

    void addLayer(DisplayListLayer layer) {
        checkNotDisposed();
        this.layers = ArrayUtils.appendElement(this.layers, layer, new DisplayListLayer[this.layers.length + 1]);
    }

    void removeLayer(DisplayListLayer layer) {
        checkNotDisposed();
        // The target array is one shorter than the current one, so a call with no layers fails on
        // the negative array size.
        this.layers = ArrayUtils.removeElement(this.layers, layer, new DisplayListLayer[this.layers.length - 1]);
    }

    /**
     * Does not check for disposal; matches backends by identity and calls onDisplayed on each
     * layer whose backend is the target.
     */
    public void dispatchToHost(NativeDisplayList2 target) {
        for (DisplayListLayer layer : this.layers) {
            if (layer.getBackend() == target) {
                layer.onDisplayed();
            }
        }
    }

    protected Runnable getUpdateTask() {
        checkNotDisposed();
        return this.updateTask;
    }
}
