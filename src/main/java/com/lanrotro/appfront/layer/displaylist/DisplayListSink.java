package com.lanrotro.appfront.layer.displaylist;

import appfront.layer.Gravity;

import com.lanrotro.appfront.ColorTransform;
import com.lanrotro.appfront.graphics.RefCountedObject;

/**
 * Receives display list updates and drawing commands.
 */
public interface DisplayListSink {

    /**
     * Update the position of the given entry.
     */
    void setPosition(DisplayEntry entry, float x, float y);

    /**
     * Update the anchor point of the given entry.
     */
    void setAnchor(DisplayEntry child, float cellX, float cellY);

    /**
     * Update the z order of the given entry.
     */
    void setZOrder(DisplayEntry child, int order);

    /**
     * Translate the given entry.
     */
    void translateBy(DisplayEntry child, float x, float y);

    /**
     * Set the display list of the given entry.
     */
    void setContent(DisplayEntry child, NativeDisplayList content);

    /**
     * Apply the given render state.
     */
    void applyState(RenderState target);

    /**
     * Apply the transform of the given item.
     */
    void applyTransform(DisplayItem transform);

    /**
     * Apply the given animated value.
     */
    void applyFilter(AnimatedFloat filter);

    /**
     * Draw a layer.
     */
    void drawLayer(BufferData source,
                   RefCountedObject texture,
                   DisplayItem transform,
                   DisplayItem stopNode,
                   AnimatedFloat filter,
                   boolean invert,
                   boolean clip,
                   boolean filled,
                   boolean removeHiddenSurfaces);

    /**
     * Draw a sublayer.
     */
    void drawSublayer(BufferData source,
                      DisplayItem stopNode,
                      DisplayItem inverse,
                      AnimatedFloat filter,
                      boolean clip);

    /**
     * Set whether the given buffer is masked.
     */
    void setMasked(BufferData target,
                   boolean masked);

    /**
     * Set whether the given buffer is hidden.
     */
    void setHidden(BufferData target,
                   boolean hidden);

    /**
     * Draw a text block.
     */
    boolean drawTextBlock(BufferData target,
                          float left, float top, float width, float bottom,
                          float clipLeft, float clipTop, float clipRight, float clipBottom,
                          float viewX, float viewY, Gravity gravity,
                          float matrixSeparationGroup, float controlPointXCc, RenderState costly, DisplayItem maxScale,
                          boolean differentPositioning, float labelLineSpace, float hintXEspPx, float textWidth,
                          float labelWidthPx, float letterSpacingPx, float fontSizePx, float offsetX, float offsetY,
                          AnimatedFloat opacity,
                          float opacityMode,
                          ColorTransform colorTransform,
                          NativeDisplayList text,
                          NativeDisplayList clip);

    /**
     * Draw a single line of text.
     */
    boolean drawTextLine(BufferData target,
                         float left, float top, float width, float bottom,
                         float clipLeft, float clipTop, float clipRight, float clipBottom,
                         float viewX, float viewY, Gravity gravity,
                         float matrixSeparationGroup, float controlPointXCc, RenderState costly, DisplayItem maxScale,
                         boolean differentPositioning, float labelLineSpace, float hintXEspPx, float textWidth, float labelWidthPx,
                         AnimatedFloat opacity, float opacityMode, ColorTransform colorTransform, NativeDisplayList text, NativeDisplayList clip);

    /**
     * Draw several glyphs.
     */
    boolean drawGlyphs(BufferData target,
                       float left, float top, float width, float bottom,
                       float clipLeft, float clipTop,
                       RenderState costly, DisplayItem maxScale,
                       float matrixSeparationGroup, float letterSpacingPx,
                       float fontSizePx, float viewX,
                       AnimatedFloat opacity,
                       float opacityMode,
                       ColorTransform colorTransform,
                       NativeDisplayList text,
                       NativeDisplayList clip);

    /**
     * Fill the given rectangle.
     */
    void fillRect(float labelWidth, float labelHeight, float labelLineSpace, float textWidth, NativeDisplayList display);

    /**
     * Update layer rendering flags.
     */
    void setRenderFlags(int value, int mask, int renderFlags);

    /**
     * Commit the draw list.
     */
    void commit();

    /**
     * Reset the draw list.
     */
    void reset();

    /**
     * End drawing.
     */
    void end();

}
