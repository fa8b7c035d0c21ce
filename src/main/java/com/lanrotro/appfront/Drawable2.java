package com.lanrotro.appfront;

import com.lanrotro.appfront.layer.displaylist.DisplayListObserver;

/**
 * Drawable that also observes display-list changes and reports whether it is an external texture, its
 * texture id and transform.
 */
public interface Drawable2 extends DisplayListObserver {
    boolean isExternal();
    int getTextureId();
    float[] getTransform();
}
