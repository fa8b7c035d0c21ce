package com.lanrotro.appfront.graphics;

import appfront.graphics.FontMetrics;
import appfront.graphics.TextMetrics;

import com.lanrotro.appfront.Throwables;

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
     * Initializes FontMetrics, whose static block sets the default instance, if setInstance has
     * not been called yet.
     */
    @Nonnull
    public static FontMetricsFactory getInstance() {
        if (instance == null) {
            // A class literal does not run the static block; forName does.
            try {
                Class.forName(FontMetrics.class.getName(), true, FontMetrics.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw Throwables.sneakyError(e);
            }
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
