package com.lanrotro.appfront.graphics;

import com.lanrotro.appfront.Lifecycle;
import com.lanrotro.appfront.layer.displaylist.DisplayListManager;

/**
 * Brackets uploader GL work with frame callbacks: a() posts a frame callback, b() cancels it.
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
    public void a() {
        displayList.postFrameCallback();
    }

    @Override
    public void b() {
        displayList.cancelFrameCallback();
    }
}
