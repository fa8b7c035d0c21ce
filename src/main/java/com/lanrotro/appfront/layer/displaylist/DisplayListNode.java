/*
 * Wraps a DisplayItem2 as an entry of NativeDisplayList2. Activation asks the owner for a native
 * handle and deactivation releases it and resets it to 0. Event dispatch and the visibility and
 * size queries forward to the owner, using that handle as the key.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.event.EventType;

public class DisplayListNode extends DisplayEntry {

    private long handle;
    private final NativeDisplayList2 owner;
    private final DisplayItem2 item;

    public DisplayListNode(NativeDisplayList2 owner, DisplayItem2 item) {
        super(owner);
        this.owner = owner;
        this.item = item;
    }

    @Override protected boolean onActivate(int flags) {
        handle = owner.createNode(this);
        // A handle of 0 means the native node was not created, so activation reports failure.
        return handle != 0;
    }

    @Override protected void onDeactivate() {
        if (handle != 0) {
            owner.releaseNode(this, handle);
            handle = 0;
        }
    }

    @Override public long getKey() {
        // Only meaningful while activated; with assertions enabled, a zero handle fails here.
        assert handle != 0;
        return handle;
    }

    public DisplayItem2 getItem() {
        return item;
    }

    public void dispatchEvent(int type, EventType event, float x, float y, double scale, boolean part) {
        owner.nativeDispatchEvent(getKey(), type, event, x, y, scale, part);
    }

    public boolean isValid() {
        return owner.isVisible(getKey());
    }

    public float getWidth() {
        return owner.getNativeWidth(getKey());
    }

    public float getHeight() {
        return owner.getNativeHeight(getKey());
    }

}
