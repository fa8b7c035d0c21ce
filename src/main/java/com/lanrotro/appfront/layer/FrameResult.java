/*
 * Drawable for the video layer's frame future. It reports itself as external and reads the texture
 * id and transform live from the video layer, so later frames show through it.
 */
package com.lanrotro.appfront.layer;

import com.lanrotro.appfront.Drawable2;

class FrameResult implements Drawable2 {
    final FrameUpdater updater;

    FrameResult(FrameUpdater updater) {
        this.updater = updater;
    }

    @Override
    public boolean isExternal() {
        return true;
    }

    @Override
    public float[] getTransform() {
        return updater.listener.initializer.owner.transformMatrix;
    }

    @Override
    public int getTextureId() {
        return updater.listener.initializer.owner.textureId;
    }
}
