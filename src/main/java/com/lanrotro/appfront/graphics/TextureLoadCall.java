/*
 * Callable that creates a GlTexture for a request. It throws CancellationException when the
 * manager has no uploader. Otherwise it stamps the texture with the manager's current generation
 * and adds it to the manager's textures. The finally calls request.acquire whether or not this
 * succeeds. call returns the same texture typed as Object.
 */
package com.lanrotro.appfront.graphics;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

class TextureLoadCall implements Callable {

    final TextureManager owner;

    private final TextureSource request;

    TextureLoadCall(TextureManager textureManager, TextureSource request) {
        this.owner = textureManager;
        this.request = request;
    }

    @Override
    public Object call() throws Exception {
        return loadTexture();
    }

    public GlTexture loadTexture() throws Exception {
        GlTexture texture;
        try {
            if (owner.uploader == null) {
                throw new CancellationException();
            }
            texture = owner.uploader.createUploadTask(request);
            texture.setGeneration(owner.getGeneration());
            owner.textures.add(texture);
        }
        finally {

            request.acquire();
        }
        return texture;
    }
}
