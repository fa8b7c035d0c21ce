/*
 * Abstract text renderer, reference counted through RefCountedObject and usable as a
 * CanvasContext. Subclasses draw a range of characters and report their ascent and font metrics.
 */
package com.lanrotro.appfront.graphics;

import appfront.graphics.FontMetrics;

import com.lanrotro.appfront.layer.CanvasContext;

import javax.annotation.Nonnull;

public abstract class FontRenderer extends RefCountedObject implements CanvasContext {

    /**
     * Renders text.
     * @param string the text to render
     */
    public abstract void drawText(@Nonnull CharSequence string, int start, int end, float max, float indent);

    public abstract float getAscent();

    @Nonnull
    public abstract FontMetrics getFontMetrics();

}
