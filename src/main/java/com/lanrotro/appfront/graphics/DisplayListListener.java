package com.lanrotro.appfront.graphics;

import com.lanrotro.appfront.Lifecycle;
import com.lanrotro.appfront.layer.displaylist.DisplayListManager;

/**
 * Brackets uploader GL work in single-context mode: onBegin tells the renderer an image load starts,
 * onEnd that it is done.
 */
class DisplayListListener implements Lifecycle {

    final TextureManager owner;

    private final DisplayListManager displayList;

    DisplayListListener(TextureManager textureManager,
                        DisplayListManager displayList) {
        this.owner = textureManager;
        this.displayList = displayList;
    }

    @Override
    public void onBegin() {
        displayList.onSurfaceChanged();
    }

    @Override
    public void onEnd() {
        displayList.onRelease();
    }
}
