package com.lanrotro.appfront;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Subclasses override createScene and createResources. The getters cache whatever these return
 * until dispose.
 */
public abstract class Platform {
    @Nonnull
    private static Platform instance = new UninitializedPlatform();

    private ImagePicker sceneHandle;
    private CachedSoundLoader resourceHandle;

/**
 * Returns the current platform.
 */
    @Nonnull
    public static Platform getInstance() { return instance; }

/**
 * Sets the platform instance. Passing {@code null} installs an uninitialized
 * platform whose factory methods throw {@link IllegalStateException}.
 */
    public static void setInstance(@Nullable Platform instance) {
        // The instance is never null, so getInstance needs no check. Passing null installs a
        // platform that throws on the first handle request.
        Platform.instance = instance == null ? new UninitializedPlatform() : instance;
    }

/**
 * Returns the scene handle, creating it on first use.
 */
    @Nonnull
    public final ImagePicker getSceneHandle() {
        // Created lazily without locking. checkNotNull rejects a subclass that returns null.
        if (sceneHandle == null) {
            sceneHandle = createScene();
        }
        return Preconditions.checkNotNull(sceneHandle);
    }

    @Nonnull
    protected ImagePicker createScene() {
        throw new UnsupportedOperationException();
    }

/**
 * Returns the resource handle, creating it on first use.
 */
    @Nonnull
    public final CachedSoundLoader getResourceHandle() {
        if (resourceHandle == null) {
            resourceHandle = createResources();
        }
        return Preconditions.checkNotNull(resourceHandle);
    }

    @Nonnull
    protected CachedSoundLoader createResources() {
        throw new UnsupportedOperationException();
    }

/**
 * Resets and drops the {@link ImagePicker scene handle} and {@link CachedSoundLoader resource handle}.
 */
    public void dispose() {
        // Each handle is released and cleared, so the next getter call creates a fresh one.
        if (sceneHandle != null) {
            sceneHandle.resetCapabilities();
            sceneHandle = null;
        }

        if (resourceHandle != null) {
            resourceHandle.releaseCache();
            resourceHandle = null;
        }
    }

    /**
     * Throws IllegalStateException rather than the base UnsupportedOperationException, which keeps
     * "no platform installed" distinct from "not supported".
     */
    private static class UninitializedPlatform extends Platform {
        @Override
        public ImagePicker createScene() {
            throw new IllegalStateException();
        }

        @Override
        protected CachedSoundLoader createResources() {
            throw new IllegalStateException();
        }
    }
}
