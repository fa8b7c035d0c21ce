/*
 * Holds one process-wide ResourceFactory. setProvider throws if a provider is already set, so
 * clearProvider must run first. clearProvider calls the provider's clear before dropping it.
 * getProvider throws when none is set, and never returns null.
 */
package com.lanrotro.appfront.graphics;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FontProviderHolder {

    @Nullable
    private static ResourceFactory provider;

    /**
     * Set the provider
     * @param requestProvider provider
     */

    public static void setProvider(@Nonnull ResourceFactory requestProvider) {
        if (provider != null) {
            throw new IllegalStateException();
        }
        provider = requestProvider;
    }

    public static void clearProvider() {
        if (provider != null) {
            provider.clear();
            provider = null;
        }
    }

    /**
     * Return the provider
     * @return provider
     */
    @Nonnull
    public static ResourceFactory getProvider() {
        ResourceFactory instance = provider;
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

}
