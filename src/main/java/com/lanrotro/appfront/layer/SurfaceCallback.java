/*
 * Forwards SurfaceHolder lifecycle events to the owning SurfaceLayer: creation hands the backend
 * the Surface, destruction flushes it, redraw requests sync it, and a size change relayouts the
 * layer at its current layout x and y with the new pixel size and rotation 0.
 */
package com.lanrotro.appfront.layer;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback2 {
    final SurfaceLayer owner;

    SurfaceCallback(SurfaceLayer surfaceLayer) {
        this.owner = surfaceLayer;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.owner.getBackend().nativeFlush();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.owner.getBackend().setNativeTarget(surfaceHolder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        SurfaceLayer surfaceLayer = this.owner;
        surfaceLayer.layoutSurface(surfaceLayer.layoutParams.x, this.owner.layoutParams.y, width, height, 0);
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
        this.owner.getBackend().nativeSync();
    }
}
