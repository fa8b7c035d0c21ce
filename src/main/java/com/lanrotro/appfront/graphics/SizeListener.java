/*
 * Stores the updated and pending generations together under the owner's lock, so readers see a
 * matching pair, then queues the owner's release task.
 */
package com.lanrotro.appfront.graphics;

import com.lanrotro.appfront.layer.displaylist.IndexListener;

class SizeListener implements IndexListener {

    final TextureManager owner;

    SizeListener(TextureManager textureManager) {
        this.owner = textureManager;

    }

    @Override
    public void onChanged(int updated, int pending) {
        synchronized (owner.lock) {
            owner.generation = updated;
            owner.pendingGeneration = pending;
        }
        owner.executor.execute(owner.releaseTask);
    }
}
