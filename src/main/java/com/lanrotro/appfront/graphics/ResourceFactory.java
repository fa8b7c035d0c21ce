/*
 * Factory for the graphics resources this package uses: text measurers from a typeface name or a
 * font URI, and layers from a URI, a byte buffer or a blank text surface of a given size and color
 * format. It also deletes textures by index, takes a maximum texture edge, and has a clear call
 * that FontProviderHolder.clearProvider invokes.
 */
package com.lanrotro.appfront.graphics;

import appfront.graphics.FontStyle;
import appfront.graphics.FontWeight;

import com.lanrotro.appfront.layer.CanvasContext;
import com.lanrotro.appfront.layer.ManagedLayer;
import com.lanrotro.appfront.layer.TextMeasurer;

import java.net.URI;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

public interface ResourceFactory {

    @Nonnull
    TextMeasurer loadTypeface(@Nonnull String name,
            @Nonnull FontStyle style, @Nonnull FontWeight weight);

    @Nonnull
    TextMeasurer loadFontFromUri(@Nonnull URI uri);

    @Nonnull
    ManagedLayer createLayerFromUri(@Nonnull URI location, float scale);


    @Nonnull
    ManagedLayer createLayerFromBuffer(@Nonnull ByteBuffer contents, float scale);

    void deleteTexture(int index);

    @Nonnull
    CanvasContext createTextLayer(float width, float height, float scale,
            @Nonnull ColorFormat format);

    void setMaxTextureSize(int edgeLength);

    void clear();

}
