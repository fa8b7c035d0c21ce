/*
 * Runnable that, when run, calls nativeSync on the held display-list layer's backend;
 * PlatformLayerFactory.createSprite passes one into each VideoLayer it creates.
 */
package com.lanrotro.appfront.layer;

import com.lanrotro.appfront.layer.displaylist.DisplayListLayer;

class RenderTask implements Runnable {
    final PlatformLayerFactory outer;
    private final DisplayListLayer layer;

    RenderTask(PlatformLayerFactory platformLayerFactory, DisplayListLayer displayListLayer) {
        this.outer = platformLayerFactory;
        this.layer = displayListLayer;
    }

    @Override
    public void run() {
        this.layer.getBackend().nativeSync();
    }
}
