package com.lanrotro.appfront;

import com.lanrotro.appfront.layer.displaylist.DisplayListObserver;

/**
 * Drawable that also observes display-list changes and reports its opacity, z-order and transform.
 */
public interface Drawable2 extends DisplayListObserver {
    boolean isOpaque();
    int getZOrder();
    float[] getTransform();
}
