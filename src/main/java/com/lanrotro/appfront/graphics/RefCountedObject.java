/*
 * Reference counting for layers, built on ExecutorObject access checks. Each onStart must be
 * balanced by an onStop. The call that brings the count to zero invokes onReleased, and a later
 * onStart can revive the object. isReleased is also true before the first onStart. The refCount >
 * 0 assertion catches an unbalanced onStop only when assertions are enabled.
 */
package com.lanrotro.appfront.graphics;

import appfront.executor.ExecutorObject;

import com.lanrotro.appfront.layer.Layer2;
import com.lanrotro.appfront.layer.displaylist.DisplayListObserver;

import javax.annotation.Nullable;

public abstract class RefCountedObject extends ExecutorObject implements Layer2 {

    private int refCount;

    @Override
    public void onStart() {
        assert checkAccess();
        refCount++;
    }

    @Override
    public void onStop() {
        assert checkAccess();
        assert refCount > 0;
        if (--refCount == 0) {
            onReleased();
        }
    }

    public boolean isReleased() {
        assert checkAccess();
        return (refCount <= 0);
    }

    public abstract void setVisible(boolean visible);

    public abstract float getScale();

    @Nullable
    public abstract DisplayListObserver getClipRegion();

    protected abstract void onReleased();

    public abstract boolean isDirty();

    public abstract float getWidth();

    public abstract float getHeight();

}
