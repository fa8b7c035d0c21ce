package com.lanrotro.appfront;

import appfront.runtime.IAdaptable;

import javax.annotation.Nonnull;

/**
 * Reads a scene's filter chain through the adaptable protocol. Obtain an instance with adapterFor.
 */
public abstract class RenderAdapter {

    /**
     * Returns a non-{@code null} render adapter for the provided adaptable.
     *
     * @throws UnsupportedOperationException if the adaptable doesn't support render filters
     */
    @Nonnull
    public static RenderAdapter adapterFor(@Nonnull IAdaptable adaptable) {
        // A null adapter becomes UnsupportedOperationException, so callers never receive null.
        RenderAdapter adapter = adaptable.getAdapter(RenderAdapter.class);
        if (adapter == null) {
            throw new UnsupportedOperationException();
        }

        return adapter;
    }

/**
 * Returns the number of filters of the given scene.
 */
    public abstract int getFilterCount(@Nonnull IAdaptable scene);

/**
 * Returns the filter operation at the given index, starting from zero.
 */
    @Nonnull
    public abstract FilterOperation getFilter(@Nonnull IAdaptable scene, int index);

/**
 * Writes the filter parameters of the scene into the buffer, starting at the offset.
 */
    public abstract void writeParams(@Nonnull IAdaptable scene, @Nonnull float[] buffer, int offset);

/**
 * Writes the filter operations and parameters of the scene into the given arrays.
 */
    public abstract void writeChain(@Nonnull IAdaptable here,
                                    @Nonnull FilterOperation[] operations,
                                    @Nonnull float[] params,
                                    int sceneStartIndex);

/**
 * Given two adaptable objects, returns whether they are compatible for the given operations.
 */
    public abstract boolean isCompatible(@Nonnull IAdaptable here, @Nonnull IAdaptable there, @Nonnull FilterOperation[] params);

/**
 * Returns the number of filter parameters of the given scene.
 */
    public abstract int getParamCount(@Nonnull IAdaptable scene);
}
