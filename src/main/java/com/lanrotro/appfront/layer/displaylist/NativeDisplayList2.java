/*
 * Bridges Java-side display-list entries to native objects through abstract methods that a
 * subclass implements. It keeps one EntryList of animation handles and one of display-list nodes,
 * adding each entry on creation and removing it on release. updateItems asks each animation
 * whether it has finished, and updateNodes refreshes each node item's scroll position.
 * checkChanges reports a changed native scale to the LayerCallback and, while dirty, clears the
 * flag and hands this list to the DisplayListManager. createItem flattens a keyframe animation and
 * its filters into primitive arrays for nativeCreate.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.event.EventType;
import appfront.math.Point;

import com.lanrotro.appfront.FilterOperation;
import com.lanrotro.appfront.KeyframeAnimation;
import com.lanrotro.appfront.LayerCallback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeDisplayList2 extends EntryManager {

    @Nonnull private final DisplayListManager context;
    @Nullable private LayerCallback listener;
    /**
     * These scratch arrays are reused across createItem calls and only ever grow, so their length
     * can exceed the filter count passed alongside them.
     */
    @Nonnull private int[] indexBuffer = new int[0];
    @Nonnull private int[] handleBuffer = new int[0];
    @Nonnull private EntryList<AnimationHandle> itemSet = new EntryList<>();
    @Nonnull private EntryList<DisplayListNode> nodeSet = new EntryList<>();
    /**
     * NaN is unequal to every value, so the first checkChanges with a listener always calls
     * onTick.
     */
    private double lastValue = Double.NaN;
    /**
     * Starts true so that the first checkChanges dispatches to the host.
     */
    private boolean dirty = true;

    public NativeDisplayList2(@Nonnull DisplayListManager context) {
        this.context = context;
    }

    public void refresh() {
        clearEntries();
    }

    @Nonnull public DisplayListManager getContext() {
        return context;
    }

    void checkChanges() {
        LayerCallback listener = this.listener;
        if (listener != null) {
            double value = getNativeScale();
            // onTick fires only when the native scale changes, and it passes the new scale
            // together with the native duration.
            if (value != lastValue) {
                lastValue = value;
                listener.onTick(value, getNativeDuration());
            }
        }
        if (dirty) {
            dirty = false;
            // dirty has just been cleared, so isActive is now false exactly when no listener is
            // set, and the native flag is turned off.
            if (!isActive()) setFlag(false);
            context.dispatchToHost(this);
        }
    }

    void updateItems() {
        DisplayEntry[] items = itemSet.getItems();
        int size = itemSet.getSize();
        for (int i = 0; i < size; i++) {
            DisplayEntry item = items[i];
            // Slots up to the size may be null, so they are skipped.
            if (item != null) {
                ((AnimationHandle) item).checkFinished();
            }
        }
    }

    void updateNodes() {
        DisplayEntry[] nodes = nodeSet.getItems();
        int size = nodeSet.getSize();
        for (int i = 0; i < size; i++) {
            DisplayEntry node = nodes[i];
            if (node != null) {
                ((DisplayListNode) node).getItem().updateScrollPosition();
            }
        }
    }
    /**
     * Looks up the node by its native key; an unknown key does nothing. The node's item transforms
     * the point, and only index 2 acts, moving the native object to a non-null result at the given
     * time.
     */
    void dispatchNodeEvent(long key, int index, float x, float y, float scale, float scaleY, int time) {
        DisplayListNode node = nodeSet.findByKey(key);
        if (node != null) {
            Point point = node.getItem().transformPoint(index, x, y, scale, scaleY, time);
            switch (index) {
                case 2:
                    if (point != null) {
                        nativeSetPosition(key, point.x(), point.y(), time);
                    }
                    break;
            }
        }
    }

    public void setListener(LayerCallback listener) {
        this.listener = listener;
        // The native flag follows isActive: it is on while a listener is set or changes are
        // pending.
        setFlag(isActive());
    }

    private boolean isActive() {
        return listener != null || dirty;
    }

    /**
     * Rebuilds the keys of both sets for the given count, with a different boolean for each set.
     * The animation keys go to setHandles and the node keys go to removeHandles, each with its
     * visible count.
     */
    public void removeIndex(int keyframeCount) {
        itemSet.rebuildKeys(keyframeCount, false);
        setHandles(itemSet.getKeys(), itemSet.getVisibleCount());
        nodeSet.rebuildKeys(keyframeCount, true);
        removeHandles(nodeSet.getKeys(), nodeSet.getVisibleCount());
    }

    public long createItem(AnimationHandle handle, KeyframeAnimation anim) {
        long key;
        FilterOperation[] filters = anim.components;
        int componentCount;
        int[] ids;
        int[] componentCounts;
        if (filters != null) {
            componentCount = filters.length;
            // Grows to twice the needed size; for example, 3 filters on an empty buffer allocate 6
            // slots, so later calls with up to 6 filters reuse it.
            if (indexBuffer.length < componentCount) {
                indexBuffer = new int[componentCount << 1];
            }
            ids = indexBuffer;
            for (int i = 0; i < componentCount; i++) {
                ids[i] = filters[i].getCode();
            }
            if (handleBuffer.length < componentCount) {
                handleBuffer = new int[componentCount << 1];
            }
            componentCounts = handleBuffer;
            for (int i = 0; i < componentCount; i++) {
                componentCounts[i] = filters[i].getInputCount();
            }
        } else {
            componentCount = 0;
            // Without filters, the count is 0 and both arrays are null.
            ids = componentCounts = null;
        }
        // The animation's own componentCount and the filter count computed above are separate
        // arguments. Only the first filter-count slots of the shared buffers hold values for this
        // call.
        key = nativeCreate(anim.startTime, anim.rate,
            anim.segmentDuration, anim.totalDuration, anim.cycles,
            anim.componentCount, anim.stride, anim.keyframeCount,
            anim.flags, anim.keyframeData,
            componentCount, ids, componentCounts);
        // The handle joins itemSet whatever key comes back, so updateItems checks it on each pass.
        itemSet.add(handle);
        return key;
    }

    /**
     * The handle leaves itemSet before the native object is freed.
     */
    public void releaseItem(AnimationHandle handle, long itemKey) {
        itemSet.remove(handle);
        nativeRelease(itemKey);
    }

    public long createSubItem(NativeDisplayList subItem) {
        return nativeCreateDefault();
    }

    public void releaseSubItem(NativeDisplayList subItem, long key) {
        nativeAttach(key);
    }

    /**
     * Called from DisplayListNode.onActivate; joining nodeSet makes the node visible to
     * updateNodes and to the key lookup in dispatchNodeEvent.
     */
    public long createNode(DisplayListNode node) {
        long key = nativeCreateNode();
        nodeSet.add(node);
        return key;
    }

    /**
     * Called from DisplayListNode.onDeactivate, only with a nonzero handle.
     */
    public void releaseNode(DisplayListNode node, long handle) {
        nodeSet.remove(node);
        nativeDetach(handle);
    }

    /**
     * Keys returned by the create methods are the values later passed to release, attach, detach
     * and the per-key queries.
     */
    protected abstract long nativeCreate(
            double startTime,
            float rate,
            double segmentDuration,
            double totalDuration,
            double cycles,
            int componentCount,
            int stride,
            int keyframeCount,
            int flags,
            float[] keyframeData,
            int filterCount, int[] filterCodes, int[] filterInputCounts);

    public abstract void setNativeConfig(float scale, int width, int height, int flags);
    protected abstract void nativeRelease(long key);
    protected abstract void nativeSetPosition(long key, float x, float y, int time);
    public abstract void nativeDispatchEvent(long key, int type, EventType event, float x, float y, double scale, boolean part);
    public abstract void setNativeTarget(Object view);
    public abstract void setHidden(boolean hidden);
    public abstract void setIndices(@Nonnull int[] items, int incrementCount);
    public abstract void nativeUpdateBatch(
            @Nonnull int[] ids, int idCount, @Nonnull float[] attachments, int attachmentOffset, int attachmentCount, @Nonnull float[] matrix, int matrixCount, @Nonnull short[] indices, int indexOffset, int indexCount, int width, int height, int capacity);
    public abstract void setHandles(long[] items, int size);
    public abstract void setNativeData(Object data);
    public abstract void setFlag(boolean flag);
    public abstract void removeHandles(long[] items, int size);
    public abstract boolean nativeIsAttached(long key);
    protected abstract void nativeAttach(long key);
    protected abstract void nativeDetach(long key);
    public abstract boolean isVisible(long key);
    public abstract float getNativeWidth(long key);
    public abstract float getNativeHeight(long key);
    public abstract void nativeFlush();
    public abstract void nativeSync();
    public abstract double getNativeScale();
    public abstract double getNativeDuration();
    protected abstract long nativeCreateDefault();
    protected abstract long nativeCreateNode();

}
