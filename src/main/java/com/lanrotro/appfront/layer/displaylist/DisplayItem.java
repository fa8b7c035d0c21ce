/*
 * Builds an immutable chain of transform nodes, each pointing at its parent. Every kind stores its
 * parameters in a 4x4 float block, and kinds that carry a world transform also hold an accumulated
 * per-axis scale and offset. Callers use the static factories, passing the parent, the new
 * parameters and the node built at the same place last time. A factory returns the parent
 * untouched when the step has nothing to apply, the previous node when every compared field
 * matches, and otherwise a new node. Unaligned-matrix, perspective and filter nodes reset the
 * accumulated transform for their children.
 */
package com.lanrotro.appfront.layer.displaylist;

import com.lanrotro.appfront.ColorMatrix;
import com.lanrotro.appfront.ColorTransform;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reuse depends on parent identity. Once a factory builds a new node, every factory called beneath
 * it sees a different parent and also builds new nodes, so one change rebuilds the whole chain
 * below it. All comparisons use float != or ==, so a NaN parameter never matches and always forces
 * a new node.
 */
public class DisplayItem {
    @Nullable
    public final DisplayItem parent;
    @Nonnull
    public final DisplayListKind kind;
    /**
     * The meaning of m00 to m33 depends on kind. ALIGNED_MATRIX holds a color transform's scales
     * on the diagonal and its offsets in row 3. UNALIGNED_MATRIX and FILTER hold a whole matrix.
     * TRANSLATE holds x, y and z in m00 to m02, and FRAME holds width, height and the two pivots.
     * BOUNDS_OFFSET holds its two values, PERSPECTIVE holds the focal values plus cameraZ in m23,
     * and SCROLL holds the scroll x and y. Unused slots are zero.
     */
    public final float m00;
    public final float m01;
    public final float m02;
    public final float m03;
    public final float m10;
    public final float m11;
    public final float m12;
    public final float m13;
    public final float m20;
    public final float m21;
    public final float m22;
    public final float m23;
    public final float m30;
    public final float m31;
    public final float m32;
    public final float m33;
    @Nullable
    public final NativeDisplayList clip;
    @Nullable
    public final NativeDisplayList mask;
    /**
     * Decides whether a translate's z reaches worldZ. It is also part of the reuse check for
     * translate, unaligned-matrix and perspective nodes.
     */
    public final boolean hasZTranslate;
    /**
     * Set only by the unaligned-matrix constructors; every other kind stores zero.
     */
    public final float alpha;
    @Nullable
    public final DisplayEntry scrollOwner;
    /**
     * worldX, worldY and worldZ are the accumulated offsets since the chain last reset, worldW is
     * the product of the aligned matrices' m33 values, and worldM00, worldM11 and worldM22 are the
     * per-axis scales.
     */
    public final float worldX;
    public final float worldY;
    public final float worldZ;
    public final float worldW;
    public final float worldM00;
    public final float worldM11;
    public final float worldM22;
    /**
     * Reciprocals of the x and y world scales. A zero scale gives infinity under float division.
     */
    public final float invWorldM00;
    public final float invWorldM11;
    /**
     * When false, the world fields hold identity values and children ignore them, starting from
     * their own parameters instead. Unaligned-matrix, perspective and filter nodes set it false.
     */
    public final boolean hasWorldTransform;
    /**
     * True when a clip is present. Frame nodes also count a mask, scroll nodes are always true,
     * and unaligned-matrix, perspective and filter nodes are always false even when given a clip.
     */
    public final boolean hasClip;
    /**
     * The only mutable fields; nothing in this class reads or writes them.
     */
    public int sortKey;
    public int sortIndex;

    /**
     * Composes the parent's world transform with this one: each axis offset is the parent scale
     * times the new offset plus the parent offset times m33. With parent worldM00 2 and worldX 10,
     * and an x scale of 3, x offset of 5 and m33 of 1, worldX becomes 2*5 + 10*1 = 20 and worldM00
     * becomes 6. Without a world-carrying parent, the transform's own values become the world
     * values.
     */
    private DisplayItem(DisplayItem parent, ColorTransform colorTransform, NativeDisplayList clip) {
        this.parent = parent;
        this.kind = DisplayListKind.ALIGNED_MATRIX;
        this.m00 = colorTransform.redScale;
        this.m01 = 0.0f;
        this.m02 = 0.0f;
        this.m03 = 0.0f;
        this.m10 = 0.0f;
        this.m11 = colorTransform.greenScale;
        this.m12 = 0.0f;
        this.m13 = 0.0f;
        this.m20 = 0.0f;
        this.m21 = 0.0f;
        this.m22 = colorTransform.blueScale;
        this.m23 = 0.0f;
        this.m30 = colorTransform.redOffset;
        this.m31 = colorTransform.greenOffset;
        this.m32 = colorTransform.blueOffset;
        this.m33 = colorTransform.alphaScale;
        this.clip = clip;
        this.mask = null;
        this.hasZTranslate = false;
        this.alpha = 0.0f;
        this.scrollOwner = null;
        if (parent != null && parent.hasWorldTransform) {
            this.worldX = parent.worldM00 * this.m30 + parent.worldX * this.m33;
            this.worldY = parent.worldM11 * this.m31 + parent.worldY * this.m33;
            this.worldZ = parent.worldM22 * this.m32 + parent.worldZ * this.m33;
            this.worldW = parent.worldW * this.m33;
            this.worldM00 = parent.worldM00 * this.m00;
            this.worldM11 = parent.worldM11 * this.m11;
            this.worldM22 = parent.worldM22 * this.m22;
        }
        else {
            this.worldX = this.m30;
            this.worldY = this.m31;
            this.worldZ = this.m32;
            this.worldW = this.m33;
            this.worldM00 = this.m00;
            this.worldM11 = this.m11;
            this.worldM22 = this.m22;
        }
        this.invWorldM00 = 1.0f / this.worldM00;
        this.invWorldM11 = 1.0f / this.worldM11;
        this.hasWorldTransform = true;
        this.hasClip = (clip != null);
    }

    /**
     * Copies the matrix as given and resets the world fields to identity with hasWorldTransform
     * false. A child translate or frame therefore starts from its own offsets, not the parent's.
     * The clip is stored but hasClip stays false.
     */
    private DisplayItem(DisplayItem parent, ColorMatrix colorMatrix, NativeDisplayList clip,
                        float alpha, NativeDisplayList mask, boolean hasZTranslate) {
        this.parent = parent;
        this.kind = DisplayListKind.UNALIGNED_MATRIX;
        this.m00 = colorMatrix.m00;
        this.m01 = colorMatrix.m01;
        this.m02 = colorMatrix.m02;
        this.m03 = colorMatrix.m03;
        this.m10 = colorMatrix.m10;
        this.m11 = colorMatrix.m11;
        this.m12 = colorMatrix.m12;
        this.m13 = colorMatrix.m13;
        this.m20 = colorMatrix.m20;
        this.m21 = colorMatrix.m21;
        this.m22 = colorMatrix.m22;
        this.m23 = colorMatrix.m23;
        this.m30 = colorMatrix.m30;
        this.m31 = colorMatrix.m31;
        this.m32 = colorMatrix.m32;
        this.m33 = colorMatrix.m33;
        this.clip = clip;
        this.alpha = alpha;
        this.mask = mask;
        this.hasZTranslate = hasZTranslate;
        this.scrollOwner = null;
        this.worldX = 0.0f;
        this.worldY = 0.0f;
        this.worldZ = 0.0f;
        this.worldW = 1.0f;
        this.worldM00 = 1.0f;
        this.worldM11 = 1.0f;
        this.worldM22 = 1.0f;
        this.invWorldM00 = 1.0f;
        this.invWorldM11 = 1.0f;
        this.hasWorldTransform = false;
        this.hasClip = false;
    }

    /**
     * Works like the constructor above, but spreads a color transform into a diagonal matrix with
     * its offsets in row 3.
     */
    private DisplayItem(DisplayItem parent, ColorTransform colorTransform, NativeDisplayList clip, float alpha,
                        NativeDisplayList mask, boolean hasZTranslate) {
        this.parent = parent;
        this.kind = DisplayListKind.UNALIGNED_MATRIX;
        this.m00 = colorTransform.redScale;
        this.m01 = 0.0f;
        this.m02 = 0.0f;
        this.m03 = 0.0f;
        this.m10 = 0.0f;
        this.m11 = colorTransform.greenScale;
        this.m12 = 0.0f;
        this.m13 = 0.0f;
        this.m20 = 0.0f;
        this.m21 = 0.0f;
        this.m22 = colorTransform.blueScale;
        this.m23 = 0.0f;
        this.m30 = colorTransform.redOffset;
        this.m31 = colorTransform.greenOffset;
        this.m32 = colorTransform.blueOffset;
        this.m33 = colorTransform.alphaScale;
        this.clip = clip;
        this.alpha = alpha;
        this.mask = mask;
        this.hasZTranslate = hasZTranslate;
        this.scrollOwner = null;
        this.worldX = 0.0f;
        this.worldY = 0.0f;
        this.worldZ = 0.0f;
        this.worldW = 1.0f;
        this.worldM00 = 1.0f;
        this.worldM11 = 1.0f;
        this.worldM22 = 1.0f;
        this.invWorldM00 = 1.0f;
        this.invWorldM11 = 1.0f;
        this.hasWorldTransform = false;
        this.hasClip = false;
    }

    /**
     * Adds the offset after scaling it by the parent's axis scale: parent worldM00 2, worldX 10
     * and x 3 give worldX 16. z reaches worldZ only when hasZTranslate is set; otherwise worldZ
     * keeps the parent's value, or 0 with no world-carrying parent. Scales and worldW pass through
     * unchanged.
     */
    private DisplayItem(DisplayItem parent, float x, float y, float z, NativeDisplayList clip, boolean hasZTranslate) {
        this.parent = parent;
        this.kind = DisplayListKind.TRANSLATE;
        this.m00 = x;
        this.m01 = y;
        this.m02 = z;
        this.m03 = 0.0f;
        this.m10 = 0.0f;
        this.m11 = 0.0f;
        this.m12 = 0.0f;
        this.m13 = 0.0f;
        this.m20 = 0.0f;
        this.m21 = 0.0f;
        this.m22 = 0.0f;
        this.m23 = 0.0f;
        this.m30 = 0.0f;
        this.m31 = 0.0f;
        this.m32 = 0.0f;
        this.m33 = 0.0f;
        this.clip = clip;
        this.mask = null;
        this.hasZTranslate = hasZTranslate;
        this.alpha = 0.0f;
        this.scrollOwner = null;
        if (parent != null && parent.hasWorldTransform) {
            this.worldX = parent.worldM00 * x + parent.worldX;
            this.worldY = parent.worldM11 * y + parent.worldY;
            if (hasZTranslate) {
                this.worldZ = parent.worldM22 * z + parent.worldZ;
            }
            else {
                this.worldZ = parent.worldZ;
            }
            this.worldW = parent.worldW;
            this.worldM00 = parent.worldM00;
            this.worldM11 = parent.worldM11;
            this.worldM22 = parent.worldM22;
            this.invWorldM00 = 1.0f / this.worldM00;
            this.invWorldM11 = 1.0f / this.worldM11;
        }
        else {
            this.worldX = x;
            this.worldY = y;
            this.worldZ = hasZTranslate ? z : 0.0f;
            this.worldW = 1.0f;
            this.worldM00 = 1.0f;
            this.worldM11 = 1.0f;
            this.worldM22 = 1.0f;
            this.invWorldM00 = 1.0f;
            this.invWorldM11 = 1.0f;
        }
        this.hasWorldTransform = true;
        this.hasClip = (clip != null);
    }

    /**
     * Shifts the origin by minus pivot times size, so a pivot of 0.5 on a width of 100 moves x by
     * -50. Under a parent with worldM00 2 and worldX 10 that gives worldX -90. A mask alone is
     * enough to make hasClip true.
     */
    private DisplayItem(DisplayItem parent, float width, float height, NativeDisplayList clip, float pivotX, float pivotY,
                        NativeDisplayList mask) {
        this.parent = parent;
        this.kind = DisplayListKind.FRAME;
        this.m00 = width;
        this.m01 = height;
        this.m02 = pivotX;
        this.m03 = pivotY;
        this.m10 = 0.0f;
        this.m11 = 0.0f;
        this.m12 = 0.0f;
        this.m13 = 0.0f;
        this.m20 = 0.0f;
        this.m21 = 0.0f;
        this.m22 = 0.0f;
        this.m23 = 0.0f;
        this.m30 = 0.0f;
        this.m31 = 0.0f;
        this.m32 = 0.0f;
        this.m33 = 0.0f;
        this.clip = clip;
        this.mask = mask;
        this.hasZTranslate = false;
        this.alpha = 0.0f;
        this.scrollOwner = null;
        final float offsetX = -(pivotX * width);
        final float offsetY = -(pivotY * height);
        if (parent != null && parent.hasWorldTransform) {
            this.worldX = offsetX * parent.worldM00 + parent.worldX;
            this.worldY = parent.worldM11 * offsetY + parent.worldY;
            this.worldZ = parent.worldZ;
            this.worldW = parent.worldW;
            this.worldM00 = parent.worldM00;
            this.worldM11 = parent.worldM11;
            this.worldM22 = parent.worldM22;
            this.invWorldM00 = 1.0f / this.worldM00;
            this.invWorldM11 = 1.0f / this.worldM11;
        }
        else {
            this.worldX = offsetX;
            this.worldY = offsetY;
            this.worldZ = 0.0f;
            this.worldW = 1.0f;
            this.worldM00 = 1.0f;
            this.worldM11 = 1.0f;
            this.worldM22 = 1.0f;
            this.invWorldM00 = 1.0f;
            this.invWorldM11 = 1.0f;
        }
        this.hasWorldTransform = true;
        this.hasClip = (clip != null || mask != null);
    }

    /**
     * Subtracts uniformScale from x and anchorX from y, then applies the parent as a frame does.
     * Values 4 and 6 under a parent with scale 1 and offset (10, 10) give a world offset of (6,
     * 4).
     */
    private DisplayItem(DisplayItem parent, float uniformScale, float anchorX, NativeDisplayList clip) {
        this.parent = parent;
        this.kind = DisplayListKind.BOUNDS_OFFSET;
        this.m00 = uniformScale;
        this.m01 = anchorX;
        this.m02 = 0.0f;
        this.m03 = 0.0f;
        this.m10 = 0.0f;
        this.m11 = 0.0f;
        this.m12 = 0.0f;
        this.m13 = 0.0f;
        this.m20 = 0.0f;
        this.m21 = 0.0f;
        this.m22 = 0.0f;
        this.m23 = 0.0f;
        this.m30 = 0.0f;
        this.m31 = 0.0f;
        this.m32 = 0.0f;
        this.m33 = 0.0f;
        this.clip = clip;
        this.mask = null;
        this.hasZTranslate = false;
        this.alpha = 0.0f;
        this.scrollOwner = null;
        final float offsetX = -uniformScale;
        final float offsetY = -anchorX;
        if (parent != null && parent.hasWorldTransform) {
            this.worldX = offsetX * parent.worldM00 + parent.worldX;
            this.worldY = parent.worldM11 * offsetY + parent.worldY;
            this.worldZ = parent.worldZ;
            this.worldW = parent.worldW;
            this.worldM00 = parent.worldM00;
            this.worldM11 = parent.worldM11;
            this.worldM22 = parent.worldM22;
            this.invWorldM00 = 1.0f / this.worldM00;
            this.invWorldM11 = 1.0f / this.worldM11;
        }
        else {
            this.worldX = offsetX;
            this.worldY = offsetY;
            this.worldZ = 0.0f;
            this.worldW = 1.0f;
            this.worldM00 = 1.0f;
            this.worldM11 = 1.0f;
            this.worldM22 = 1.0f;
            this.invWorldM00 = 1.0f;
            this.invWorldM11 = 1.0f;
        }
        this.hasWorldTransform = true;
        this.hasClip = (clip != null);
    }

    /**
     * Stores the four focal values in m00 to m03 and cameraZ in m23. Like the unaligned-matrix
     * nodes, it resets the world fields and reports neither a world transform nor a clip.
     */
    private DisplayItem(DisplayItem parent, float focalX, float focalY, NativeDisplayList clip, float focalZ, float focalW,
                        NativeDisplayList mask, float cameraZ, boolean hasZTranslate) {
        this.parent = parent;
        this.kind = DisplayListKind.PERSPECTIVE;
        this.m00 = focalX;
        this.m01 = focalY;
        this.m02 = focalZ;
        this.m03 = focalW;
        this.m10 = 0.0f;
        this.m11 = 0.0f;
        this.m12 = 0.0f;
        this.m13 = 0.0f;
        this.m20 = 0.0f;
        this.m21 = 0.0f;
        this.m22 = 0.0f;
        this.m23 = cameraZ;
        this.m30 = 0.0f;
        this.m31 = 0.0f;
        this.m32 = 0.0f;
        this.m33 = 0.0f;
        this.clip = clip;
        this.mask = mask;
        this.hasZTranslate = hasZTranslate;
        this.alpha = 0.0f;
        this.scrollOwner = null;
        this.worldX = 0.0f;
        this.worldY = 0.0f;
        this.worldZ = 0.0f;
        this.worldW = 1.0f;
        this.worldM00 = 1.0f;
        this.worldM11 = 1.0f;
        this.worldM22 = 1.0f;
        this.invWorldM00 = 1.0f;
        this.invWorldM11 = 1.0f;
        this.hasWorldTransform = false;
        this.hasClip = false;
    }

    /**
     * Keeps the scroll offsets only in m00 and m01 and never adds them to worldX or worldY. The
     * world fields restart at identity with hasWorldTransform true, so a child translate of 5 gets
     * worldX 5 whatever its ancestors are. hasClip is always true.
     */
    private DisplayItem(DisplayItem parent, DisplayEntry scrollOwner, float scrollX, float scrollY, NativeDisplayList clip) {
        this.parent = parent;
        this.kind = DisplayListKind.SCROLL;
        this.m00 = scrollX;
        this.m01 = scrollY;
        this.m02 = 0.0f;
        this.m03 = 0.0f;
        this.m10 = 0.0f;
        this.m11 = 0.0f;
        this.m12 = 0.0f;
        this.m13 = 0.0f;
        this.m20 = 0.0f;
        this.m21 = 0.0f;
        this.m22 = 0.0f;
        this.m23 = 0.0f;
        this.m30 = 0.0f;
        this.m31 = 0.0f;
        this.m32 = 0.0f;
        this.m33 = 0.0f;
        this.clip = clip;
        this.mask = null;
        this.hasZTranslate = false;
        this.alpha = 0.0f;
        this.scrollOwner = scrollOwner;
        this.worldX = 0.0f;
        this.worldY = 0.0f;
        this.worldZ = 0.0f;
        this.worldW = 1.0f;
        this.worldM00 = 1.0f;
        this.worldM11 = 1.0f;
        this.worldM22 = 1.0f;
        this.invWorldM00 = 1.0f;
        this.invWorldM11 = 1.0f;
        this.hasWorldTransform = true;
        this.hasClip = true;
    }

    /**
     * Same layout as the unaligned color-matrix node, but of kind FILTER and without alpha, mask
     * or z flag.
     */
    private DisplayItem(DisplayItem parent, ColorMatrix colorMatrix, NativeDisplayList clip) {
        this.parent = parent;
        this.kind = DisplayListKind.FILTER;
        this.m00 = colorMatrix.m00;
        this.m01 = colorMatrix.m01;
        this.m02 = colorMatrix.m02;
        this.m03 = colorMatrix.m03;
        this.m10 = colorMatrix.m10;
        this.m11 = colorMatrix.m11;
        this.m12 = colorMatrix.m12;
        this.m13 = colorMatrix.m13;
        this.m20 = colorMatrix.m20;
        this.m21 = colorMatrix.m21;
        this.m22 = colorMatrix.m22;
        this.m23 = colorMatrix.m23;
        this.m30 = colorMatrix.m30;
        this.m31 = colorMatrix.m31;
        this.m32 = colorMatrix.m32;
        this.m33 = colorMatrix.m33;
        this.clip = clip;
        this.alpha = 0.0f;
        this.mask = null;
        this.hasZTranslate = false;
        this.scrollOwner = null;
        this.worldX = 0.0f;
        this.worldY = 0.0f;
        this.worldZ = 0.0f;
        this.worldW = 1.0f;
        this.worldM00 = 1.0f;
        this.worldM11 = 1.0f;
        this.worldM22 = 1.0f;
        this.invWorldM00 = 1.0f;
        this.invWorldM11 = 1.0f;
        this.hasWorldTransform = false;
        this.hasClip = false;
    }

    /**
     * An aligned matrix with no clip, built through alignedMatrixWithClip.
     */
    public static DisplayItem alignedMatrix(DisplayItem parent, ColorTransform transform, DisplayItem current) {
        return alignedMatrixWithClip(parent, transform, null, current);
    }

    // Returns parent when nothing needs to be applied, current when it already describes the same node,
    // otherwise a new node.
    public static DisplayItem alignedMatrixWithClip(DisplayItem parent, ColorTransform transform, NativeDisplayList clip, DisplayItem current) {
        // Applies only for a non-identity transform or a clip, since the && binds first. A null
        // transform with a clip builds from ColorTransform.IDENTITY, and reuse then compares
        // against 1, 1, 1, 0, 0, 0, 1 instead.
        if (transform != null && !transform.isIdentity || clip != null) {
            final boolean update = current == null ||
                    current.kind != DisplayListKind.ALIGNED_MATRIX ||
                    current.parent != parent ||
                    current.clip != clip
                    || (transform == null ?
                    current.m00 != 1.0f || current.m11 != 1.0f || current.m22 != 1.0f ||
                            current.m30 != 0.0f || current.m31 != 0.0f || current.m32 != 0.0f || current.m33 != 1.0f :
                    current.m00 != transform.redScale || current.m11 != transform.greenScale || current.m22 != transform.blueScale ||
                            current.m30 != transform.redOffset || current.m31 != transform.greenOffset ||
                            current.m32 != transform.blueOffset || current.m33 != transform.alphaScale
            );
            if (update) {
                parent = new DisplayItem(parent, transform != null ? transform : ColorTransform.IDENTITY, clip);
            }
            else {
                parent = current;
            }
        }
        return parent;
    }

    /**
     * Only a non-identity matrix or a clip produces a node, so alpha, mask or hasZTranslate alone
     * are ignored. Once a node is due, any change in them forces a new one.
     */
    public static DisplayItem unalignedColorMatrix(DisplayItem parent, ColorMatrix colorMatrix, NativeDisplayList clip, float alpha,
                                                   NativeDisplayList mask, boolean hasZTranslate, DisplayItem current) {
        if (colorMatrix != null && !colorMatrix.isIdentity || clip != null) {
            final boolean update = current == null ||
                    current.kind != DisplayListKind.UNALIGNED_MATRIX ||
                    current.parent != parent ||
                    current.clip != clip ||
                    ((colorMatrix == null ?
                            current.m00 != 1.0f || current.m01 != 0.0f || current.m02 != 0.0f || current.m03 != 0.0f ||
                                    current.m10 != 0.0f || current.m11 != 1.0f || current.m12 != 0.0f || current.m13 != 0.0f ||
                                    current.m20 != 0.0f || current.m21 != 0.0f || current.m22 != 1.0f || current.m23 != 0.0f ||
                                    current.m30 != 0.0f || current.m31 != 0.0f || current.m32 != 0.0f || current.m33 != 1.0f :
                            current.m00 != colorMatrix.m00 || current.m01 != colorMatrix.m01 || current.m02 != colorMatrix.m02 || current.m03 != colorMatrix.m03 ||
                                    current.m10 != colorMatrix.m10 || current.m11 != colorMatrix.m11 || current.m12 != colorMatrix.m12 || current.m13 != colorMatrix.m13 ||
                                    current.m20 != colorMatrix.m20 || current.m21 != colorMatrix.m21 || current.m22 != colorMatrix.m22 || current.m23 != colorMatrix.m23 ||
                                    current.m30 != colorMatrix.m30 || current.m31 != colorMatrix.m31 || current.m32 != colorMatrix.m32 || current.m33 != colorMatrix.m33) ||
                            (current.alpha != alpha || current.mask != mask || current.hasZTranslate != hasZTranslate));
            if (update) {
                parent = new DisplayItem(parent, colorMatrix != null ? colorMatrix : ColorMatrix.IDENTITY, clip, alpha, mask, hasZTranslate);
            }
            else {
                parent = current;
            }
        }
        return parent;
    }

    /**
     * Shares kind UNALIGNED_MATRIX with unalignedColorMatrix. A node from either can be reused by
     * the other when all sixteen values, alpha, mask and the flag agree.
     */
    public static DisplayItem unalignedMatrix(DisplayItem parent, ColorTransform transform, NativeDisplayList clip,
                                              float alpha, NativeDisplayList mask, boolean hasZTranslate, DisplayItem current) {
        if (transform != null && !transform.isIdentity || clip != null) {
            final boolean update = current == null ||
                    current.kind != DisplayListKind.UNALIGNED_MATRIX ||
                    current.parent != parent ||
                    current.clip != clip ||
                    ((transform == null ?
                            current.m00 != 1.0f || current.m01 != 0.0f || current.m02 != 0.0f || current.m03 != 0.0f ||
                                    current.m10 != 0.0f || current.m11 != 1.0f || current.m12 != 0.0f || current.m13 != 0.0f ||
                                    current.m20 != 0.0f || current.m21 != 0.0f || current.m22 != 1.0f || current.m23 != 0.0f ||
                                    current.m30 != 0.0f || current.m31 != 0.0f || current.m32 != 0.0f || current.m33 != 1.0f :
                            current.m00 != transform.redScale || current.m01 != 0.0f || current.m02 != 0.0f || current.m03 != 0.0f ||
                                    current.m10 != 0.0f || current.m11 != transform.greenScale || current.m12 != 0.0f || current.m13 != 0.0f ||
                                    current.m20 != 0.0f || current.m21 != 0.0f || current.m22 != transform.blueScale || current.m23 != 0.0f ||
                                    current.m30 != transform.redOffset || current.m31 != transform.greenOffset ||
                                    current.m32 != transform.blueOffset || current.m33 != transform.alphaScale) ||
                            (current.alpha != alpha || current.mask != mask || current.hasZTranslate != hasZTranslate));
            if (update) {
                parent = new DisplayItem(parent, transform != null ? transform : ColorTransform.IDENTITY, clip, alpha, mask, hasZTranslate);
            }
            else {
                parent = current;
            }
        }
        return parent;
    }

    public static DisplayItem translate(DisplayItem parent, float x, float y, float z, NativeDisplayList clip,
                                        boolean hasZTranslate, DisplayItem current) {
        // Skips the node when nothing moves: x and y are 0, z is 0 or hasZTranslate is false, and
        // there is no clip. The reuse test compares z even when hasZTranslate is false, so a
        // changed z that is not applied still rebuilds.
        if (x != 0.0f || y != 0.0f || (hasZTranslate && z != 0.0f) || clip != null) {
            if (current == null || current.kind != DisplayListKind.TRANSLATE || current.parent != parent || current.clip != clip ||
                    !(current.m00 == x && current.m01 == y && current.m02 == z && hasZTranslate == current.hasZTranslate)) {
                parent = new DisplayItem(parent, x, y, z, clip, hasZTranslate);
            }
            else {
                parent = current;
            }
        }
        return parent;
    }

    public static DisplayItem frame(DisplayItem parent, float width, float height, NativeDisplayList clip, float pivotX,
                                    float pivotY, NativeDisplayList mask, DisplayItem current) {
        // Needs both a non-zero size or a clip and a non-zero pivot or a mask. Width 100 with
        // pivot (0, 0), a clip and no mask returns the parent unchanged, since the offset would be
        // zero.
        if ((width != 0.0f || height != 0.0f || clip != null) && (pivotX != 0.0f || pivotY != 0.0f || mask != null)) {
            if (current == null || current.kind != DisplayListKind.FRAME || current.parent != parent || current.clip != clip ||
                    current.mask != mask || !(current.m00 == width && current.m01 == height && current.m02 == pivotX && current.m03 == pivotY)) {
                parent = new DisplayItem(parent, width, height, clip, pivotX, pivotY, mask);
            }
            else {
                parent = current;
            }
        }
        return parent;
    }

    public static DisplayItem boundsOffset(DisplayItem parent, float uniformScale, float anchorX,
                                           NativeDisplayList clip, DisplayItem current) {
        // Skips the node only when both values are zero and there is no clip. -0.0f counts as zero
        // because float comparison treats it as equal to 0.0f.
        if (uniformScale != 0.0f || anchorX != 0.0f || clip != null) {
            if (current != null && current.kind == DisplayListKind.BOUNDS_OFFSET && current.parent == parent &&
                    current.clip == clip && current.m00 == uniformScale && current.m01 == anchorX) {
                parent = current;
            }
            else {
                parent = new DisplayItem(parent, uniformScale, anchorX, clip);
            }
        }
        return parent;
    }

    public static DisplayItem perspective(DisplayItem parent, float focalX, float focalY, NativeDisplayList clip,
                                          float focalZ, float focalW, NativeDisplayList mask, float cameraZ,
                                          boolean hasZTranslate, DisplayItem current) {
        // Never returns the parent: a perspective node is built or reused even when every value is
        // zero.
        if (current == null || current.kind != DisplayListKind.PERSPECTIVE || current.parent != parent ||
                current.clip != clip || current.mask != mask || current.m00 != focalX ||
                current.m01 != focalY || current.m02 != focalZ || current.m03 != focalW ||
                current.m23 != cameraZ || current.hasZTranslate != hasZTranslate) {
            parent = new DisplayItem(parent, focalX, focalY, clip, focalZ, focalW, mask, cameraZ, hasZTranslate);
        }
        else {
            parent = current;
        }
        return parent;
    }

    public static DisplayItem scroll(DisplayItem parent, DisplayEntry scrollOwner, float scrollX, float scrollY,
                                     NativeDisplayList clip, DisplayItem current) {
        // Also always yields a node. The scroll owner is compared by identity, so a different
        // entry rebuilds the node even with equal offsets.
        if (current == null || current.kind != DisplayListKind.SCROLL || current.parent != parent ||
                current.clip != clip || current.m00 != scrollX || current.m01 != scrollY ||
                current.scrollOwner != scrollOwner) {
            parent = new DisplayItem(parent, scrollOwner, scrollX, scrollY, clip);
        }
        else {
            parent = current;
        }
        return parent;
    }

    public static DisplayItem filter(DisplayItem parent, ColorMatrix colorMatrix, NativeDisplayList clip, DisplayItem current) {
        // Uses the same gate and identity default as alignedMatrixWithClip, applied to a color
        // matrix and FILTER nodes.
        if (colorMatrix != null && !colorMatrix.isIdentity || clip != null) {
            final boolean update = current == null ||
                    current.kind != DisplayListKind.FILTER ||
                    current.parent != parent ||
                    current.clip != clip ||
                    (colorMatrix == null ?
                            current.m00 != 1.0f || current.m01 != 0.0f || current.m02 != 0.0f || current.m03 != 0.0f ||
                                    current.m10 != 0.0f || current.m11 != 1.0f || current.m12 != 0.0f || current.m13 != 0.0f ||
                                    current.m20 != 0.0f || current.m21 != 0.0f || current.m22 != 1.0f || current.m23 != 0.0f ||
                                    current.m30 != 0.0f || current.m31 != 0.0f || current.m32 != 0.0f || current.m33 != 1.0f :
                            current.m00 != colorMatrix.m00 || current.m01 != colorMatrix.m01 || current.m02 != colorMatrix.m02 || current.m03 != colorMatrix.m03 ||
                                    current.m10 != colorMatrix.m10 || current.m11 != colorMatrix.m11 || current.m12 != colorMatrix.m12 || current.m13 != colorMatrix.m13 ||
                                    current.m20 != colorMatrix.m20 || current.m21 != colorMatrix.m21 || current.m22 != colorMatrix.m22 || current.m23 != colorMatrix.m23 ||
                                    current.m30 != colorMatrix.m30 || current.m31 != colorMatrix.m31 || current.m32 != colorMatrix.m32 || current.m33 != colorMatrix.m33);
            if (update) {
                parent = new DisplayItem(parent, colorMatrix != null ? colorMatrix : ColorMatrix.IDENTITY, clip);
            }
            else {
                parent = current;
            }
        }
        return parent;
    }
}
