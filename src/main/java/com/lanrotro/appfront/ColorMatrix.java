/*
 * Holds a 4x4 float color matrix with affine and identity flags, recycled through a static free
 * list linked by nextPooled. obtain pops the head and resets it to identity, or allocates a new
 * matrix; recycle pushes it back.
 */
package com.lanrotro.appfront;

import javax.annotation.Nonnull;

/**
 * <p>
 * A mutable, poolable color matrix.
 * </p>
 * 
 * @see ColorTransform
 */
public class ColorMatrix {

    /**
     * Head of the free list; null when empty. It is static and unsynchronized.
     */
    private static ColorMatrix pool;

    @Nonnull
    public final static ColorMatrix IDENTITY;

    public float m00, m01, m02, m03;
    public float m10, m11, m12, m13;
    public float m20, m21, m22, m23;
    public float m30, m31, m32, m33;

    public boolean isAffine;
    public boolean isIdentity;

    static {
        IDENTITY = new ColorMatrix();
    }

    @Nonnull
    public static ColorMatrix obtain() {
        ColorMatrix transform = pool;
        if (transform == null) {
            transform = new ColorMatrix();
        } else {
            // Reset is needed because a recycled matrix still holds the values of its last use.
            transform.reset();
            pool = transform.nextPooled;
            transform.nextPooled = null;
        }
        return transform;
    }

    private ColorMatrix() {
        m00 = 1;
        m11 = 1;
        m22 = 1;
        m33 = 1;
        isAffine = true;
        isIdentity = true;
    }

    public void reset() {
        m00 = 1;
        m01 = 0;
        m02 = 0;
        m03 = 0;
        m10 = 0;
        m11 = 1;
        m12 = 0;
        m13 = 0;
        m20 = 0;
        m21 = 0;
        m22 = 1;
        m23 = 0;
        m30 = 0;
        m31 = 0;
        m32 = 0;
        m33 = 1;
        isAffine = true;
        isIdentity = true;
    }

    private ColorMatrix nextPooled;

    public void recycle() {
        release(this);
    }

    private static void release(@Nonnull ColorMatrix transform) {
        assert transform.nextPooled == null;

        // Pushes onto the head; a caller must not keep using the matrix after recycling, since the
        // next obtain hands it out again.
        transform.nextPooled = pool;
        pool = transform;
    }
}
