package com.lanrotro.appfront.layer.displaylist;

import com.lanrotro.appfront.KeyframeAnimation;

/**
 * A display list backed by a native handle obtained from its owner.
 */
public class NativeDisplayList extends DisplayEntry {

    /**
     *  The native handle, 0 if the display list was released.
     */
    private long handle;
    private final NativeDisplayList2 owner;

    private KeyframeAnimation target;

    public NativeDisplayList(NativeDisplayList2 owner) {
        super(owner);
        this.owner = owner;
    }

    public KeyframeAnimation getTarget() {
        return target;
    }

    public void setTarget(KeyframeAnimation target) {
        this.target = target;
    }

    @Override
    protected boolean onActivate(int priority) {
        // A handle of 0 means creation failed, so activation reports failure.
        handle = owner.createSubItem(this);
        return handle != 0;
    }


    @Override
    protected void onDeactivate() {
        // The guard keeps a deactivate after a failed activation, or a second deactivate, from
        // releasing a handle twice.
        if (handle != 0) {
            owner.releaseSubItem(this, handle);
            handle = 0;
        }
    }

    @Override
    public long getKey() {
        // Valid only while active; with assertions disabled this returns 0 instead.
        assert handle != 0;
        return handle;
    }
}
