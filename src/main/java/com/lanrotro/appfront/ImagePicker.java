/*
 * Base for image pickers. Subclasses implement picking and saving a buffer, each returning a
 * Future of a URI, and build the PickerCapabilities that getCapabilities creates on first use and
 * caches. resetCapabilities drops the cache so the next getCapabilities call builds it again.
 */
package com.lanrotro.appfront;

import appfront.executor.Future;

import java.net.URI;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class ImagePicker {

    @Nullable
    private PickerCapabilities capabilities;

    @Nonnull
    public PickerCapabilities getCapabilities() {
        if (capabilities == null) {
            capabilities = createCapabilities();
        }
        return Preconditions.checkNotNull(capabilities);
    }

    public void resetCapabilities() {
        capabilities = null;
    }

    @Nonnull
    public abstract Future<URI> pick(@Nonnull PickerOptions options);
    @Nonnull
    public abstract Future<URI> saveBuffer(@Nonnull ByteBuffer buffer, @Nonnull String sourceUrl);

    @Nonnull
    protected abstract PickerCapabilities createCapabilities();

}
