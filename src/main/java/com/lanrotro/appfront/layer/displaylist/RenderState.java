/*
 * Describes one level of a chain of rendering states. The constructor combines an optional color
 * transform with the world transform of the transform item into per-axis scales and offsets, maps
 * the content bounds through them and narrows the result to the parent's bounds. create hands back
 * an existing state when every input matches, so a caller can keep one state across frames.
 * isClippedBy looks for a clip first along the item chain, then along the state chain.
 */
package com.lanrotro.appfront.layer.displaylist;

import com.lanrotro.appfront.ColorTransform;

import javax.annotation.Nullable;

/**
 * Rendering state: color transform, world transform, clip and culling bounds.
 *
 */
public class RenderState {

    /**
     * The clip display list, or null.
     */
    @Nullable
    public final NativeDisplayList clip;
    public final ColorTransform matrix; // The color transform, or null.

    /**
     * Offsets and scales combined from the color transform and the world transform of the transform item.
     */
    public final float translateX;
    public final float translateY;
    public final float translateZ;
    public final float translateW;
    public final float scaleX;
    public final float scaleY;
    public final float scaleZ;

    /**
     * Reciprocals of scaleX and scaleY; a zero scale yields infinity, since float division does
     * not throw.
     */
    public final float inverseScaleX;
    public final float inverseScaleY;

    /**
     * Content bounds as given.
     */
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    /**
     * Transformed bounds, limited to the parent state's bounds.
     */
    public final float minX;
    public final float minY;
    public final float maxX;
    public final float maxY;

    public final DisplayItem stopNode;
    public final DisplayItem transform;

    /**
     * Parent state, or null.
     */
    public final RenderState parent;

    public int refCount;
    public int generation;

    private RenderState(RenderState parent,
                        float left, float top, float right, float bottom,
                        DisplayItem transform,
                        DisplayItem stopNode,

                        ColorTransform matrix,
                        NativeDisplayList clip) {
        this.parent = parent;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.transform = transform;
        this.stopNode = stopNode;
        this.matrix = matrix;
        this.clip = clip;

        // Three cases pick the scales and offsets: a color transform, combined with the world
        // transform when the item has one; a world transform alone; or identity, with translateW
        // of 1.
        if (matrix != null) {
            if (transform != null && transform.hasWorldTransform) {
                // Example: worldM00 2, redOffset 3, worldX 10 and alphaScale 0.5 give translateX
                // 2*3 + 10*0.5 = 11, and scaleX is 2 times redScale.
                this.translateX = transform.worldM00 * matrix.redOffset + transform.worldX * matrix.alphaScale;
                this.translateY = transform.worldM11 * matrix.greenOffset + transform.worldY * matrix.alphaScale;
                this.translateZ = transform.worldM22 * matrix.blueOffset  + transform.worldZ * matrix.alphaScale;
                this.translateW = transform.worldW * matrix.alphaScale;
                this.scaleX = transform.worldM00 * matrix.redScale;
                this.scaleY = transform.worldM11 * matrix.greenScale;
                this.scaleZ = transform.worldM22 * matrix.blueScale;
            } else {
                // Without a world transform the color transform's offsets and scales are used
                // directly, with translateW taking alphaScale.
                this.translateX = matrix.redOffset;
                this.translateY = matrix.greenOffset;
                this.translateZ = matrix.blueOffset;
                this.translateW = matrix.alphaScale;
                this.scaleX = matrix.redScale;
                this.scaleY = matrix.greenScale;
                this.scaleZ = matrix.blueScale;
            }
        } else if (transform != null && transform.hasWorldTransform) {
            this.translateX = transform.worldX;
            this.translateY = transform.worldY;
            this.translateZ = transform.worldZ;
            this.translateW = transform.worldW;
            this.scaleX = transform.worldM00;
            this.scaleY = transform.worldM11;
            this.scaleZ = transform.worldM22;
        } else {
            this.translateX = 0;
            this.translateY = 0;
            this.translateZ = 0;
            this.translateW = 1;
            this.scaleX = 1;
            this.scaleY = 1;
            this.scaleZ = 1;
        }

        this.inverseScaleX = 1 / this.scaleX;
        this.inverseScaleY = 1 / this.scaleY;

        // Example: left 0 and right 100 with scaleX 2 and translateX 5 give minX 5 and maxX 205.
        float minX = left * this.scaleX + this.translateX;
        float minY = top * this.scaleY + this.translateY;
        float maxX = right * this.scaleX + this.translateX;
        float maxY = bottom * this.scaleY + this.translateY;

        // Narrows to the parent's box; with parent minX 50 and maxX 150 the example above becomes
        // 50 to 150.
        if (parent != null) {
            minX = Math.max(minX, parent.minX);
            minY = Math.max(minY, parent.minY);
            maxX = Math.min(maxX, parent.maxX);
            maxY = Math.min(maxY, parent.maxY);
        }

        // Keep the maximum from falling below the minimum
        maxX = Math.max(maxX, minX);
        // With no overlap, for instance minX 200 against maxX 150, each axis collapses to zero
        // size at its minimum, so maxX becomes 200.
        maxY = Math.max(maxY, minY);

        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * Returns the given state if it was built from the same arguments, else a new state.
     */
    public static RenderState create(RenderState parent,
                                              float left, float top, float right, float bottom,
                                              DisplayItem transform,
                                              DisplayItem stopNode,
                                              ColorTransform matrix,
                                              NativeDisplayList clip,
                                              RenderState state) {
        // Objects are compared by reference and bounds with !=, so equal but distinct transforms
        // or a NaN bound always build a new state, as does a null state.
        if (state == null || state.parent != parent
                || state.left != left || state.top != top || state.right != right || state.bottom != bottom
                || state.transform != transform || state.stopNode != stopNode
                || state.matrix != matrix
                || state.clip != clip) {
            state = new RenderState(parent, left, top, right, bottom, transform, stopNode, matrix, clip);
        }
        return state;
    }

    /**
     * Walks from item through its parents up to, but not including, stopNode; an item equal to
     * stopNode skips the walk, and the assertion expects the chain to reach stopNode before null.
     */
    public boolean isClippedBy(@Nullable DisplayItem item) {
        // An item up to the stop node clips while the world transform chain is unbroken
        for (; item != stopNode; item = item.parent) {
            assert item != null;
            // An item without a world transform ends the item search, so clips above it are not
            // considered here.
            if (!item.hasWorldTransform) {
                break;
            }
            if (item.hasClip) {
                return true;
            }
        }
        // Otherwise this state or an ancestor must have a clip
        for (RenderState state = this; ; state = state.parent) {
            // Running past the root without finding a clip means nothing clips.
            if (state == null) {
                return false;
            } else if (state.clip != null) {
                return true;
            }
        }
    }

}
