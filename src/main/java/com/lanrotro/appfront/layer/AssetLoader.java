/*
 * Declares callbacks an implementer supplies for content size, loading a path sync or async,
 * finishing an edit, a loaded flag and range matching.
 */
package com.lanrotro.appfront.layer;

import javax.annotation.Nonnull;

public interface AssetLoader {
    void setContentSize(float width, float height);

    void loadAsset(@Nonnull String path, boolean async);

    void finishEditing(@Nonnull String text, boolean bySystem, boolean immediate, float newY);

    void setLoaded(boolean loaded);

    boolean matchAsset(int start, int end, @Nonnull String path);
}
