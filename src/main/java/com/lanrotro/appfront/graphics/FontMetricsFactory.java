package com.lanrotro.appfront.graphics;

import appfront.graphics.FontMetrics;
import appfront.graphics.TextMetrics;

import javax.annotation.Nonnull;

public abstract class FontMetricsFactory {
    private static FontMetricsFactory instance;

    /**
     * Create new font metrics
     * @return font metrics
     */
    @Nonnull
    public abstract FontMetrics measureFont(float ascent, float capHeight,
            float descent, float leading);

    /**
     * Get the text metrics.
     * @return the text metrics
     */

    @Nonnull
    public abstract TextMetrics measureText(float lineHeight);

    /**
     * Throws IllegalStateException if setInstance has not been called.
     */
    @Nonnull
    public static FontMetricsFactory getInstance() {
        if (instance == null) {
            // Touch FontMetrics while no instance is set
            FontMetrics.class.getClass();
        }
        FontMetricsFactory impl = instance;
        if (impl == null) {
            throw new IllegalStateException();
        }
        return impl;
    }

    /**
     * Replaces any earlier instance without a check, unlike FontProviderHolder.setProvider.
     */
    public static void setInstance(@Nonnull FontMetricsFactory factory) {
        instance = factory;
    }

}
