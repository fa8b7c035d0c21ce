package com.lanrotro.appfront;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * A mutable, poolable color transformation.
 * </p>
 * 
 * @see ColorMatrix
 */
public class ColorTransform {

    /**
     * Free list of recycled instances, kept as a stack linked through nextPooled. obtain pops and
     * recycle pushes, with no synchronization.
     */
    private static ColorTransform pool;

    /**
     * Its fields are public, so any write to it changes it for every user.
     */
    @Nonnull
    public final static ColorTransform IDENTITY;

    public float redScale;
    public float redOffset;
    public float greenScale;
    public float greenOffset;
    public float blueScale;
    public float blueOffset;
    public float alphaScale;

    /**
     * concat, copyFrom and the identity checks test this flag instead of the fields. Any direct
     * field write must also clear it.
     */
    public boolean isIdentity;


    static {
        IDENTITY = new ColorTransform();
    }

    @Nonnull
    public static ColorTransform obtain() {
        // A reused instance is reset first, so obtain always returns an identity transform.
        ColorTransform transform = pool;
        if (transform == null) {
            transform = new ColorTransform();
        } else {
            transform.reset();
            pool = transform.nextPooled;
            transform.nextPooled = null;
        }
        return transform;
    }

    @Nonnull
    public static ColorTransform obtainCopy(@Nullable ColorTransform transform) {
        // A null source yields an identity transform.
        if (transform == null) {
            return obtain();
        }

        ColorTransform pooled = pool;
        if (pooled == null) {
            pooled = new ColorTransform(transform);
        } else {
            // copyFrom resets instead when the source is the identity.
            pooled.copyFrom(transform);
            pool = pooled.nextPooled;
            pooled.nextPooled = null;
        }
        return pooled;
    }

    /**
     * The offsets start at zero by default.
     */
    private ColorTransform() {
        redScale = 1;
        greenScale = 1;
        blueScale = 1;
        alphaScale = 1;
        isIdentity = true;
    }

    private ColorTransform(@Nonnull ColorTransform transform) {
        redScale = transform.redScale;
        greenScale = transform.greenScale;
        blueScale = transform.blueScale;
        redOffset = transform.redOffset;
        greenOffset = transform.greenOffset;
        blueOffset = transform.blueOffset;
        alphaScale = transform.alphaScale;
        isIdentity = transform.isIdentity;
    }

    public void reset() {
        redScale = 1;
        greenScale = 1;
        blueScale = 1;
        redOffset = 0;
        greenOffset = 0;
        blueOffset = 0;
        alphaScale = 1;
        isIdentity = true;
    }

    public void copyFrom(@Nonnull ColorTransform transform) {
        // An identity source is copied as a reset, which also zeroes any stray field values.
        if (transform.isIdentity) {
            reset();
            return;
        }

        redScale = transform.redScale;
        greenScale = transform.greenScale;
        blueScale = transform.blueScale;
        redOffset = transform.redOffset;
        greenOffset = transform.greenOffset;
        blueOffset = transform.blueOffset;
        alphaScale = transform.alphaScale;
        isIdentity = transform.isIdentity;
    }

    /**
     * Applies the translation and then transform. Example: from identity, with x = 0.1 and
     * transform redScale 2, alphaScale 1, redOffset 0, the result is redOffset 0.1 and redScale 2.
     */
    public void concatAfterTranslation(float x, float y, float z, @Nonnull ColorTransform transform) {
        boolean zeroTranslation = x == 0 && y == 0 && z == 0;
        // When both parts are no-ops, nothing changes and isIdentity stays as it is.
        if (zeroTranslation && transform.isIdentity)
            return;

        if (transform.isIdentity) {
            // Translation only; offset directly by the translation vector
            redOffset += redScale * x;
            greenOffset += greenScale * y;
            blueOffset += blueScale * z;
        } else {
            // Copy the current transform into local variables, since the
            // fields are overwritten below
            float redScale = this.redScale;
            float greenScale = this.greenScale;
            float blueScale = this.blueScale;
            float redOffset = this.redOffset;
            float greenOffset = this.greenOffset;
            float blueOffset = this.blueOffset;
            float alphaScale = this.alphaScale;

            if (!zeroTranslation) {
                redOffset += redScale * x;
                greenOffset += greenScale * y;
                blueOffset += blueScale * z;
            }

            // Combine the translated values with the other transform
            float transformAlphaScale = transform.alphaScale;
            this.redScale = transform.redScale * redScale;
            this.greenScale = transform.greenScale * greenScale;
            this.blueScale = transform.blueScale * blueScale;
            this.redOffset = transformAlphaScale * redOffset + redScale * transform.redOffset;
            this.greenOffset = transformAlphaScale * greenOffset + greenScale * transform.greenOffset;
            this.blueOffset = transformAlphaScale * blueOffset + blueScale * transform.blueOffset;
            this.alphaScale = transformAlphaScale * alphaScale;
        }
        isIdentity = false;
    }

    /**
     * Performs an in-place concatenation of this transform with another. Does nothing
     * if the other transform is the identity.
     *
     * @param transform the transform to concatenate with this one
     */
    public void concat(@Nonnull ColorTransform transform) {
        if (transform.isIdentity) {
            return;
        }

        float transformAlphaScale = transform.alphaScale;
        // Offsets are computed first because they read the old scales. They are scaled by the
        // other transform's alphaScale. Example: redScale 2, redOffset 1, other redOffset 3,
        // alphaScale 0.5 gives 2*3 + 1*0.5 = 6.5.
        redOffset = redScale * transform.redOffset + redOffset * transformAlphaScale;
        greenOffset = greenScale * transform.greenOffset + greenOffset * transformAlphaScale;
        blueOffset = blueScale * transform.blueOffset + blueOffset * transformAlphaScale;
        redScale *= transform.redScale;
        greenScale *= transform.greenScale;
        blueScale *= transform.blueScale;
        alphaScale *= transformAlphaScale;
        isIdentity = false;
    }

    /**
     * Adds a translation to the color transform.
     *
     * @param x translation along the red axis
     * @param y translation along the green axis
     * @param z translation along the blue axis
     *
     */
    public void translate(float x, float y, float z) {
        if (x == 0 && y == 0 && z == 0)
            return;

        redOffset += redScale * x;
        greenOffset += greenScale * y;
        blueOffset += blueScale * z;
        isIdentity = false;
    }

    /**
     * <p>
     * Translates the same way as {@link #translate(float, float, float)}, then
     * clears the blue scale.
     * </p>
     *
     * @param x translation along the red axis
     * @param y translation along the green axis
     * @param z translation along the blue axis
     *
     */
    public void translateAndClearBlue(float x, float y, float z) {
        // Also proceeds when only blueScale is nonzero, so the blue scale is cleared even without
        // a translation.
        if (x == 0 && y == 0 && z == 0 && blueScale == 0)
            return;

        // blueOffset is computed with the blue scale before it is cleared.
        redOffset += redScale * x;
        greenOffset += greenScale * y;
        blueOffset += blueScale * z;
        blueScale = 0;
        isIdentity = false;
    }

    private ColorTransform nextPooled;

    public void recycle() {
        release(this);
    }

    private static void release(@Nonnull ColorTransform transform) {
        // Recycling twice would link the pool into a cycle; this is only caught with assertions
        // enabled. A recycled transform must no longer be used, because the next obtain returns
        // it.
        assert transform.nextPooled == null;

        transform.nextPooled = pool;
        pool = transform;
    }
}
