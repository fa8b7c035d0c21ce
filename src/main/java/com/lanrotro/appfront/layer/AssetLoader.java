package com.lanrotro.appfront.layer;

import javax.annotation.Nonnull;

/**
 * Loads an asset by path, optionally asynchronously.
 */
public interface AssetLoader {
    void setContentSize(float width, float height);

    void loadAsset(@Nonnull String path, boolean async);

    void loadAssetWithOptions(@Nonnull String path, boolean async, boolean cached, float scale);

    void setLoaded(boolean loaded);

    /**
     * Compares the start to end range against path.
     */
    boolean matchAsset(int start, int end, @Nonnull String path);
}
