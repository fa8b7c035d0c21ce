/*
 * Represents a 4x4 float transform in one of two forms: a flat matrix, or a list of primitive
 * operations (identity, matrix, translate, scale, and rotation about X, Y or Z) with their
 * parameters. The factory methods build the primitive form, and computeMatrix composes that list
 * into the m fields the first time an accessor, toMatrix, getAdapter, writeDecomposed or the
 * codec's decode needs the numbers. Equality, hashing and toString work on the primitive list
 * rather than on the composed matrix. getAdapter hands out color-transform, color-matrix,
 * render-adapter and codec views. The nested codec flattens a transform into 20 decomposed floats
 * (scale, skew, quaternion, angles, translation, perspective) and rebuilds a matrix from them,
 * optionally multiplied with an existing transform.
 */
package appfront.math;

import appfront.runtime.AdaptableObject;

import com.lanrotro.appfront.ArrayUtils;
import com.lanrotro.appfront.ColorMatrix;
import com.lanrotro.appfront.ColorTransform;
import com.lanrotro.appfront.MatrixType;
import com.lanrotro.appfront.RenderAdapter;
import com.lanrotro.appfront.ValueCodec;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable-looking transform whose matrix fields are filled lazily for primitive-built
 * instances. Code outside the constructors and computeMatrix should read the entries through the
 * accessors, or call computeMatrix first, because the fields stay zero until the list has been
 * composed.
 */
@SuppressWarnings("MagicNumber")
public final class Transform extends AdaptableObject {
    /**
     * Shared identity built from a single IDENTITY primitive with no parameters; it is flagged
     * both identity and aligned, and its matrix composes to the unit diagonal on first use.
     */
    @Nonnull
    public static final Transform IDENTITY = new Transform(new MatrixType[] { MatrixType.IDENTITY }, new float[0], true, true);

    /**
     * One-element type lists shared by every instance built in the matching form. Instances store
     * a reference rather than a copy, so these arrays must never be written to.
     */
    @Nonnull
    private static final MatrixType[] matrixTypes = new MatrixType[] { MatrixType.MATRIX };

    @Nonnull
    private static final MatrixType[] translateTypes = new MatrixType[] { MatrixType.TRANSLATE };

    @Nonnull
    private static final MatrixType[] scaleTypes = new MatrixType[] { MatrixType.SCALE };

    @Nonnull
    private static final MatrixType[] rotateXTypes = new MatrixType[] { MatrixType.ROTATEX };

    @Nonnull
    private static final MatrixType[] rotateYTypes = new MatrixType[] { MatrixType.ROTATEY };

    @Nonnull
    private static final MatrixType[] rotateZTypes = new MatrixType[] { MatrixType.ROTATEZ };

    /**
     * A single adapter instance returned for every RenderAdapter request, whatever the transform.
     */
    private static final RenderAdapter sharedAdapter = new TransformAdapter();

    /**
     * Codec instance handed out by getAdapter for ValueCodec requests; it is package-visible so
     * other code in this package can use it directly.
     */
    @Nonnull
    static final ValueCodec<Transform> codec = new TransformCodec();

    /**
     * Matrix entries in row-major order, where the first digit is the row and the second the
     * column. Row 4 (m41 to m43) carries translation, and each row is scaled independently, as the
     * translate and scale cases in computeMatrix show. For primitive-built instances these hold
     * zero until computeMatrix has run.
     */
    float m11;

    float m12;

    float m13;

    float m14;

    float m21;

    float m22;

    float m23;

    float m24;

    float m31;

    float m32;

    float m33;

    float m34;

    float m41;

    float m42;

    float m43;

    float m44;

    /**
     * Set at construction and never recomputed. For primitive-built instances it comes from the
     * factory's parameter check, not from the composed matrix.
     */
    final boolean identity;

    /**
     * The full-matrix and axis-angle constructors set this, while the primitive-list constructor
     * leaves it false. computeMatrix composes only while it is false and then sets it, so the m
     * fields are written at most once per instance.
     */
    boolean dirty;

    /**
     * Ordered primitive list. Parameters are consumed from primitiveParameters in this order: 16
     * for MATRIX, 3 for TRANSLATE and SCALE, 1 for each rotation, and none for IDENTITY. The total
     * must equal the parameter array's length.
     */
    @Nonnull
    final MatrixType[] primitiveTypes;

    @Nonnull
    final float[] primitiveParameters;

    /**
     * True when the matrix has no rotation, shear or perspective terms, meaning only the diagonal
     * and the translation row may differ from identity. getAdapter offers a ColorTransform only in
     * that case.
     */
    final boolean aligned;

    /**
     * Full-matrix constructor. The entries are stored directly and marked as computed, so
     * computeMatrix never touches them.
     */
    Transform(float m11, float m12, float m13, float m14,
              float m21, float m22, float m23, float m24,
              float m31, float m32, float m33, float m34,
              float m41, float m42, float m43, float m44) {
        this.m11 = m11;
        this.m12 = m12;
        this.m13 = m13;
        this.m14 = m14;
        this.m21 = m21;
        this.m22 = m22;
        this.m23 = m23;
        this.m24 = m24;
        this.m31 = m31;
        this.m32 = m32;
        this.m33 = m33;
        this.m34 = m34;
        this.m41 = m41;
        this.m42 = m42;
        this.m43 = m43;
        this.m44 = m44;
        // Exact float comparison; a value such as 0.99999994 in m11 makes the transform
        // non-identity.
        this.identity = m11 == 1 && m12 == 0 && m13 == 0 && m14 == 0
                && m21 == 0 && m22 == 1 && m23 == 0 && m24 == 0
                && m31 == 0 && m32 == 0 && m33 == 1 && m34 == 0
                && m41 == 0 && m42 == 0 && m43 == 0 && m44 == 1;
        this.dirty = true;
        this.primitiveTypes = matrixTypes;
        // A row-major copy of the 16 entries under the single MATRIX type, so equals, hashCode and
        // toString treat this like any other primitive list.
        this.primitiveParameters = new float[] { m11, m12, m13, m14,
                                                 m21, m22, m23, m24,
                                                 m31, m32, m33, m34,
                                                 m41, m42, m43, m44 };
        // Allows only m11, m22, m33, m44 and the translation row m41 to m43 to vary. For example,
        // createMatrix(2,0,0,0, 0,3,0,0, 0,0,1,0, 5,6,0,1) is aligned, while any nonzero m12 or
        // m14 makes it unaligned.
        this.aligned = m12 == 0 && m13 == 0 && m14 == 0
                && m21 == 0 && m23 == 0 && m24 == 0
                && m31 == 0 && m32 == 0 && m34 == 0;
    }

    /**
     * Primitive-list constructor used by the factories and IDENTITY. dirty keeps its default
     * false, so the matrix is composed on first access. The caller must supply parameters whose
     * count matches the types, as computeMatrix asserts.
     */
    Transform(@Nonnull MatrixType[] primitiveTypes, @Nonnull float[] primitiveParameters, boolean identity, boolean aligned) {
        this.primitiveTypes = primitiveTypes;
        this.primitiveParameters = primitiveParameters;
        this.identity = identity;
        this.aligned = aligned;
    }

    /**
     * Axis-angle constructor: it builds the rotation matrix for a rotation of angle degrees about
     * the axis (x, y, z), which need not be unit length.
     */
    Transform(float x, float y, float z, float angle) {
        float s, c;

        float mag = x * x + y * y + z * z;

        c = cosDegrees(angle);
        s = sinDegrees(angle);

        // A zero axis, or an angle whose snapped cosine and sine are exactly 1 and 0 (such as 0 or
        // 360), yields the identity matrix and the identity flag.
        if (mag == 0.0f || (c == 1.0f && s == 0.0f)) {
            this.m11 = 1.0f;
            this.m12 = 0.0f;
            this.m13 = 0.0f;
            this.m14 = 0.0f;
            this.m21 = 0.0f;
            this.m22 = 1.0f;
            this.m23 = 0.0f;
            this.m24 = 0.0f;
            this.m31 = 0.0f;
            this.m32 = 0.0f;
            this.m33 = 1.0f;
            this.m34 = 0.0f;
            this.m41 = 0.0f;
            this.m42 = 0.0f;
            this.m43 = 0.0f;
            this.m44 = 1.0f;
            this.identity = true;
        }
        else {
            // The axis is normalized only when its squared length is not already 1. For example,
            // the axis (0, 0, 2) has mag 4, so invLength is 0.5 and it becomes (0, 0, 1), which
            // then takes the Z fast path.
            if (mag != 1.0f) {
                float invLength = 1.0f / (float)Math.sqrt(mag);
                x *= invLength;
                y *= invLength;
                z *= invLength;
            }

            // Fast paths for exact unit axes produce the same entries as rotateX, rotateY and
            // rotateZ in computeMatrix. The comparisons are exact, so a normalized axis such as
            // (0.99999994, 0, 0) falls through to the general formula. For axis Z and 90 degrees,
            // c snaps to 0 and s to 1, giving m11 = 0, m12 = 1, m21 = -1 and m22 = 0.
            if (1.0f == x && 0.0f == y && 0.0f == z) {
                this.m11 = 1.0f;
                this.m12 = 0.0f;
                this.m13 = 0.0f;
                this.m14 = 0.0f;
                this.m21 = 0.0f;
                this.m22 = c;
                this.m23 = s;
                this.m24 = 0.0f;
                this.m31 = 0.0f;
                this.m32 = -s;
                this.m33 = c;
                this.m34 = 0.0f;
                this.m41 = 0.0f;
                this.m42 = 0.0f;
                this.m43 = 0.0f;
                this.m44 = 1.0f;
            }
            else if (0.0f == x && 1.0f == y && 0.0f == z) {
                this.m11 = c;
                this.m12 = 0.0f;
                this.m13 = -s;
                this.m14 = 0.0f;
                this.m21 = 0.0f;
                this.m22 = 1.0f;
                this.m23 = 0.0f;
                this.m24 = 0.0f;
                this.m31 = s;
                this.m32 = 0.0f;
                this.m33 = c;
                this.m34 = 0.0f;
                this.m41 = 0.0f;
                this.m42 = 0.0f;
                this.m43 = 0.0f;
                this.m44 = 1.0f;
            }
            else if (0.0f == x && 0.0f == y && 1.0f == z) {
                this.m11 = c;
                this.m12 = s;
                this.m13 = 0.0f;
                this.m14 = 0.0f;
                this.m21 = -s;
                this.m22 = c;
                this.m23 = 0.0f;
                this.m24 = 0.0f;
                this.m31 = 0.0f;
                this.m32 = 0.0f;
                this.m33 = 1.0f;
                this.m34 = 0.0f;
                this.m41 = 0.0f;
                this.m42 = 0.0f;
                this.m43 = 0.0f;
                this.m44 = 1.0f;
            }
            else {
                // General axis-angle formula built from the normalized axis products, with one_c =
                // 1 - c scaling the outer-product part and the s terms forming the skew part.
                float xx, yy, zz, xy, yz, zx, xs, ys, zs, one_c;

                one_c = 1.0f - c;

                xx = x * x;
                yy = y * y;
                zz = z * z;
                xy = x * y;
                yz = y * z;
                zx = z * x;
                xs = x * s;
                ys = y * s;
                zs = z * s;

                this.m11 = (one_c * xx) + c;
                this.m12 = (one_c * xy) + zs;
                this.m13 = (one_c * zx) - ys;
                this.m14 = 0.0f;
                this.m21 = (one_c * xy) - zs;
                this.m22 = (one_c * yy) + c;
                this.m23 = (one_c * yz) + xs;
                this.m24 = 0.0f;
                this.m31 = (one_c * zx) + ys;
                this.m32 = (one_c * yz) - xs;
                this.m33 = (one_c * zz) + c;
                this.m34 = 0.0f;
                this.m41 = 0.0f;
                this.m42 = 0.0f;
                this.m43 = 0.0f;
                this.m44 = 1.0f;
            }
            // A rotation that reaches this branch is never flagged identity, even if rounding
            // makes the matrix equal to one.
            this.identity = false;
        }
        this.dirty = true;
        this.primitiveTypes = matrixTypes;
        this.primitiveParameters = new float[] { m11, m12, m13, m14,
                                                 m21, m22, m23, m24,
                                                 m31, m32, m33, m34,
                                                 m41, m42, m43, m44 };
        // Only the identity case counts as aligned, so any genuine rotation cannot be adapted to a
        // ColorTransform.
        this.aligned = this.identity;
    }

    /**
     * Returns the requested view, or null when the class is not one of the four handled or when a
     * ColorTransform is asked for on an unaligned transform. ColorTransform and ColorMatrix
     * objects come from their obtain pools and are filled from the composed matrix.
     */
    @Override
    @Nullable
    public <T> T getAdapter(@Nullable Class<T> adapter) {
        Object obj = null;
        // An unaligned transform fails this test and also fails every later comparison, so the
        // method returns null instead of a ColorMatrix.
        if (adapter == ColorTransform.class && this.aligned) {
            ColorTransform ct = ColorTransform.obtain();
            obj = ct;

            // For an identity transform, the obtained object is returned without any field set
            // here.
            if (!this.identity) {
                computeMatrix();

                // The diagonal becomes the color scales and row 4 the color offsets. m44 is used
                // as the alpha scale, and no alpha offset is written.
                ct.redScale = this.m11;
                ct.greenScale = this.m22;
                ct.blueScale = this.m33;
                ct.redOffset = this.m41;
                ct.greenOffset = this.m42;
                ct.blueOffset = this.m43;
                ct.alphaScale = this.m44;
                ct.isIdentity = this.identity;
            }
        }
        else if (adapter == ColorMatrix.class) {
            ColorMatrix cm = ColorMatrix.obtain();
            obj = cm;

            if (!this.identity) {
                computeMatrix();

                // Each entry mRC is copied to cm.m(R-1)(C-1), keeping the row-major layout with
                // indices shifted to start at 0.
                cm.m00 = this.m11;
                cm.m01 = this.m12;
                cm.m02 = this.m13;
                cm.m03 = this.m14;

                cm.m10 = this.m21;
                cm.m11 = this.m22;
                cm.m12 = this.m23;
                cm.m13 = this.m24;

                cm.m20 = this.m31;
                cm.m21 = this.m32;
                cm.m22 = this.m33;
                cm.m23 = this.m34;

                cm.m30 = this.m41;
                cm.m31 = this.m42;
                cm.m32 = this.m43;
                cm.m33 = this.m44;

                cm.isAffine = this.identity;
                cm.isIdentity = this.identity;
            }
        }
        else if (adapter == RenderAdapter.class) {
            obj = sharedAdapter;
        }
        else if (adapter == ValueCodec.class) {
            obj = codec;
        }
        // Unchecked cast; the caller's class token decides T, and only the four handled classes
        // produce a non-null object.
        return (T)obj;
    }

    /**
     * Each accessor composes the matrix first, so it also works on primitive-built instances whose
     * fields start at zero.
     */
    public float m11() {
        computeMatrix();
        return this.m11;
    }

    public float m12() {
        computeMatrix();
        return this.m12;
    }

    public float m13() {
        computeMatrix();
        return this.m13;
    }

    public float m14() {
        computeMatrix();
        return this.m14;
    }

    public float m21() {
        computeMatrix();
        return this.m21;
    }

    public float m22() {
        computeMatrix();
        return this.m22;
    }

    public float m23() {
        computeMatrix();
        return this.m23;
    }

    public float m24() {
        computeMatrix();
        return this.m24;
    }

    public float m31() {
        computeMatrix();
        return this.m31;
    }

    public float m32() {
        computeMatrix();
        return this.m32;
    }

    public float m33() {
        computeMatrix();
        return this.m33;
    }

    public float m34() {
        computeMatrix();
        return this.m34;
    }

    public float m41() {
        computeMatrix();
        return this.m41;
    }

    public float m42() {
        computeMatrix();
        return this.m42;
    }

    public float m43() {
        computeMatrix();
        return this.m43;
    }

    public float m44() {
        computeMatrix();
        return this.m44;
    }

    /**
     * Returns the construction-time flag without composing. For example, createRotationX(360)
     * reports true here, because the factory tests angle % 360.
     */
    public boolean isIdentity() {
        return this.identity;
    }

    /**
     * Hashes the primitive types and parameters rather than the composed matrix, matching equals.
     * As a result, scale(2, 2, 1) and the equivalent createMatrix result hash and compare as
     * different.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + ArrayUtils.hashObjects(primitiveTypes, primitiveTypes.length);
        result = 31 * result + ArrayUtils.hashFloats(primitiveParameters, primitiveParameters.length);
        return result;
    }

    /**
     * Two transforms are equal only when their primitive lists and parameter arrays match element
     * by element, so equal matrices built by different factories are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        else if (obj == null) {
            return false;
        }
        else if (getClass() != obj.getClass()) {
            return false;
        }

        Transform other = (Transform)obj;
        // The cheap length checks run before the element comparisons, and they also guarantee that
        // the prefix comparisons below stay within both arrays.
        if (this.primitiveTypes.length != other.primitiveTypes.length) {
            return false;
        }

        int prefixInts = this.primitiveParameters.length;
        if (prefixInts != other.primitiveParameters.length) {
            return false;
        }

        if (!ArrayUtils.objectPrefixEquals(primitiveTypes, other.primitiveTypes, primitiveTypes.length)) {
            return false;
        }

        if (!ArrayUtils.floatPrefixEquals(primitiveParameters, other.primitiveParameters, prefixInts)) {
            return false;
        }

        return true;
    }

    /**
     * Renders the primitive list in a function-call style separated by spaces; for example,
     * [SCALE, TRANSLATE] with parameters [2, 2, 1, 5, 0, 0] prints "scale(2.0, 2.0, 1.0)
     * translate(5.0, 0.0, 0.0)".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        MatrixType[] primitiveTypes = this.primitiveTypes;
        int typesLength = primitiveTypes.length;

        float[] primitiveParameters = this.primitiveParameters;
        int parameterIndex = 0;

        // parameterIndex advances by each primitive's parameter count, so the types and parameters
        // must line up exactly, as they must in computeMatrix.
        for (int typeIndex = 0; typeIndex < typesLength; ++typeIndex) {
            if (typeIndex > 0) {
                sb.append(" ");
            }

            switch (primitiveTypes[typeIndex]) {
                case IDENTITY:
                    sb.append("identity()");
                    break;
                case MATRIX:
                    sb.append("matrix(")
                            .append(primitiveParameters[parameterIndex + 0]).append(", ")
                            .append(primitiveParameters[parameterIndex + 1]).append(", ")
                            .append(primitiveParameters[parameterIndex + 2]).append(", ")
                            .append(primitiveParameters[parameterIndex + 3]).append(", ")
                            .append(primitiveParameters[parameterIndex + 4]).append(", ")
                            .append(primitiveParameters[parameterIndex + 5]).append(", ")
                            .append(primitiveParameters[parameterIndex + 6]).append(", ")
                            .append(primitiveParameters[parameterIndex + 7]).append(", ")
                            .append(primitiveParameters[parameterIndex + 8]).append(", ")
                            .append(primitiveParameters[parameterIndex + 9]).append(", ")
                            .append(primitiveParameters[parameterIndex + 10]).append(", ")
                            .append(primitiveParameters[parameterIndex + 11]).append(", ")
                            .append(primitiveParameters[parameterIndex + 12]).append(", ")
                            .append(primitiveParameters[parameterIndex + 13]).append(", ")
                            .append(primitiveParameters[parameterIndex + 14]).append(", ")
                            .append(primitiveParameters[parameterIndex + 15]).append(")");
                    parameterIndex += 16;
                    break;
                case TRANSLATE:
                    sb.append("translate(")
                            .append(primitiveParameters[parameterIndex + 0]).append(", ")
                            .append(primitiveParameters[parameterIndex + 1]).append(", ")
                            .append(primitiveParameters[parameterIndex + 2]).append(")");
                    parameterIndex += 3;
                    break;
                case SCALE:
                    sb.append("scale(")
                            .append(primitiveParameters[parameterIndex + 0]).append(", ")
                            .append(primitiveParameters[parameterIndex + 1]).append(", ")
                            .append(primitiveParameters[parameterIndex + 2]).append(")");
                    parameterIndex += 3;
                    break;
                case ROTATEX:
                    sb.append("rotateX(")
                            .append(primitiveParameters[parameterIndex + 0]).append(")");
                    parameterIndex++;
                    break;
                case ROTATEY:
                    sb.append("rotateY(")
                            .append(primitiveParameters[parameterIndex + 0]).append(")");
                    parameterIndex++;
                    break;
                case ROTATEZ:
                    sb.append("rotateZ(")
                            .append(primitiveParameters[parameterIndex + 0]).append(")");
                    parameterIndex++;
                    break;
                // Reached only for a MatrixType constant that has no case here.
                default:
                    throw new IllegalStateException();
            }
        }
        return sb.toString();
    }

    /**
     * Flattens any primitive list into a single-MATRIX transform holding the composed entries. An
     * instance that is already a single MATRIX is returned as is.
     */
    public Transform toMatrix() {
        computeMatrix();
        // Anything other than exactly one MATRIX primitive, including IDENTITY and all the
        // factory-built forms, gets a new full-matrix instance.
        if (this.primitiveTypes.length != 1 || this.primitiveTypes[0] != MatrixType.MATRIX) {
            return new Transform(
                    this.m11, this.m12, this.m13, this.m14,
                    this.m21, this.m22, this.m23, this.m24,
                    this.m31, this.m32, this.m33, this.m34,
                    this.m41, this.m42, this.m43, this.m44);
        }
        else {
            return this;
        }
    }

    /**
     * Composes the primitive list into the m fields once. The first primitive seeds the working
     * matrix, and each later one is multiplied on the left: for a later primitive N, the result
     * entry r(i, j) is the sum over k of n(i, k) * m(k, j). Only primitive-built instances reach
     * the work, because the other constructors set dirty.
     */
    void computeMatrix() {
        // The work runs only while dirty is false, and dirty is set at the end, so repeated
        // accessor calls reuse the stored entries.
        if (!this.dirty) {
            MatrixType[] primitiveTypes = this.primitiveTypes;
            int typesLength = primitiveTypes.length;
            float[] primitiveParameters = this.primitiveParameters;
            int parameterIndex;

            float m11;
            float m12;
            float m13;
            float m14;
            float m21;
            float m22;
            float m23;
            float m24;
            float m31;
            float m32;
            float m33;
            float m34;
            float m41;
            float m42;
            float m43;
            float m44;

            // The first primitive is written straight into the working entries instead of being
            // multiplied into an identity. parameterIndex is left pointing just past that
            // primitive's parameters.
            switch (primitiveTypes[0]) {
                case IDENTITY:
                    m11 = 1.0f;
                    m12 = 0.0f;
                    m13 = 0.0f;
                    m14 = 0.0f;
                    m21 = 0.0f;
                    m22 = 1.0f;
                    m23 = 0.0f;
                    m24 = 0.0f;
                    m31 = 0.0f;
                    m32 = 0.0f;
                    m33 = 1.0f;
                    m34 = 0.0f;
                    m41 = 0.0f;
                    m42 = 0.0f;
                    m43 = 0.0f;
                    m44 = 1.0f;
                    parameterIndex = 0;
                    break;
                case MATRIX:
                    m11 = primitiveParameters[0];
                    m12 = primitiveParameters[1];
                    m13 = primitiveParameters[2];
                    m14 = primitiveParameters[3];
                    m21 = primitiveParameters[4];
                    m22 = primitiveParameters[5];
                    m23 = primitiveParameters[6];
                    m24 = primitiveParameters[7];
                    m31 = primitiveParameters[8];
                    m32 = primitiveParameters[9];
                    m33 = primitiveParameters[10];
                    m34 = primitiveParameters[11];
                    m41 = primitiveParameters[12];
                    m42 = primitiveParameters[13];
                    m43 = primitiveParameters[14];
                    m44 = primitiveParameters[15];
                    parameterIndex = 16;
                    break;
                case TRANSLATE:
                    m11 = 1.0f;
                    m12 = 0.0f;
                    m13 = 0.0f;
                    m14 = 0.0f;
                    m21 = 0.0f;
                    m22 = 1.0f;
                    m23 = 0.0f;
                    m24 = 0.0f;
                    m31 = 0.0f;
                    m32 = 0.0f;
                    m33 = 1.0f;
                    m34 = 0.0f;
                    m41 = primitiveParameters[0];
                    m42 = primitiveParameters[1];
                    m43 = primitiveParameters[2];
                    m44 = 1.0f;
                    parameterIndex = 3;
                    break;
                case SCALE:
                    m11 = primitiveParameters[0];
                    m12 = 0.0f;
                    m13 = 0.0f;
                    m14 = 0.0f;
                    m21 = 0.0f;
                    m22 = primitiveParameters[1];
                    m23 = 0.0f;
                    m24 = 0.0f;
                    m31 = 0.0f;
                    m32 = 0.0f;
                    m33 = primitiveParameters[2];
                    m34 = 0.0f;
                    m41 = 0.0f;
                    m42 = 0.0f;
                    m43 = 0.0f;
                    m44 = 1.0f;
                    parameterIndex = 3;
                    break;
                case ROTATEX: {
                    float angle = primitiveParameters[0];
                    float cosVal = cosDegrees(angle);
                    float sinVal = sinDegrees(angle);
                    m11 = 1.0f;
                    m12 = 0.0f;
                    m13 = 0.0f;
                    m14 = 0.0f;
                    m21 = 0.0f;
                    m22 = cosVal;
                    m23 = sinVal;
                    m24 = 0.0f;
                    m31 = 0.0f;
                    m32 = -sinVal;
                    m33 = cosVal;
                    m34 = 0.0f;
                    m41 = 0.0f;
                    m42 = 0.0f;
                    m43 = 0.0f;
                    m44 = 1.0f;
                    parameterIndex = 1;
                    break;
                }
                case ROTATEY: {
                    float angle = primitiveParameters[0];
                    float cosVal = cosDegrees(angle);
                    float sinVal = sinDegrees(angle);
                    m11 = cosVal;
                    m12 = 0.0f;
                    m13 = -sinVal;
                    m14 = 0.0f;
                    m21 = 0.0f;
                    m22 = 1.0f;
                    m23 = 0.0f;
                    m24 = 0.0f;
                    m31 = sinVal;
                    m32 = 0.0f;
                    m33 = cosVal;
                    m34 = 0.0f;
                    m41 = 0.0f;
                    m42 = 0.0f;
                    m43 = 0.0f;
                    m44 = 1.0f;
                    parameterIndex = 1;
                    break;
                }
                case ROTATEZ: {
                    float angle = primitiveParameters[0];
                    float cosVal = cosDegrees(angle);
                    float sinVal = sinDegrees(angle);
                    m11 = cosVal;
                    m12 = sinVal;
                    m13 = 0.0f;
                    m14 = 0.0f;
                    m21 = -sinVal;
                    m22 = cosVal;
                    m23 = 0.0f;
                    m24 = 0.0f;
                    m31 = 0.0f;
                    m32 = 0.0f;
                    m33 = 1.0f;
                    m34 = 0.0f;
                    m41 = 0.0f;
                    m42 = 0.0f;
                    m43 = 0.0f;
                    m44 = 1.0f;
                    parameterIndex = 1;
                    break;
                }
                default:
                    throw new IllegalStateException();
            }

            // Later primitives update the working matrix in place. For example, [SCALE, TRANSLATE]
            // with parameters [2, 2, 1, 5, 0, 0] seeds m11 = 2, m22 = 2 and m33 = 1; the translate
            // then adds m11 * 5 = 10 to m41, so the translation is expressed in the scaled axes.
            for (int typeIndex = 1; typeIndex < typesLength; ++typeIndex) {
                switch (primitiveTypes[typeIndex]) {
                    case IDENTITY:
                        break;
                    case MATRIX: {
                        float n11 = primitiveParameters[parameterIndex + 0];
                        float n12 = primitiveParameters[parameterIndex + 1];
                        float n13 = primitiveParameters[parameterIndex + 2];
                        float n14 = primitiveParameters[parameterIndex + 3];
                        float n21 = primitiveParameters[parameterIndex + 4];
                        float n22 = primitiveParameters[parameterIndex + 5];
                        float n23 = primitiveParameters[parameterIndex + 6];
                        float n24 = primitiveParameters[parameterIndex + 7];
                        float n31 = primitiveParameters[parameterIndex + 8];
                        float n32 = primitiveParameters[parameterIndex + 9];
                        float n33 = primitiveParameters[parameterIndex + 10];
                        float n34 = primitiveParameters[parameterIndex + 11];
                        float n41 = primitiveParameters[parameterIndex + 12];
                        float n42 = primitiveParameters[parameterIndex + 13];
                        float n43 = primitiveParameters[parameterIndex + 14];
                        float n44 = primitiveParameters[parameterIndex + 15];

                        // An exact identity matrix is skipped, but its 16 parameters are still
                        // consumed below.
                        if (!(n11 == 1.0f && n12 == 0.0f && n13 == 0.0f && n14 == 0.0f
                                && n21 == 0.0f && n22 == 1.0f && n23 == 0.0f && n24 == 0.0f
                                && n31 == 0.0f && n32 == 0.0f && n33 == 1.0f && n34 == 0.0f
                                && n41 == 0.0f && n42 == 0.0f && n43 == 0.0f && n44 == 1.0f)) {
                            // Left multiplication: each result entry r(i, j) combines row i of the
                            // new matrix n with column j of the current one.
                            float r11 = m11 * n11 + m21 * n12 + m31 * n13 + m41 * n14;
                            float r12 = m12 * n11 + m22 * n12 + m32 * n13 + m42 * n14;
                            float r13 = m13 * n11 + m23 * n12 + m33 * n13 + m43 * n14;
                            float r14 = m14 * n11 + m24 * n12 + m34 * n13 + m44 * n14;
                            float r21 = m11 * n21 + m21 * n22 + m31 * n23 + m41 * n24;
                            float r22 = m12 * n21 + m22 * n22 + m32 * n23 + m42 * n24;
                            float r23 = m13 * n21 + m23 * n22 + m33 * n23 + m43 * n24;
                            float r24 = m14 * n21 + m24 * n22 + m34 * n23 + m44 * n24;
                            float r31 = m11 * n31 + m21 * n32 + m31 * n33 + m41 * n34;
                            float r32 = m12 * n31 + m22 * n32 + m32 * n33 + m42 * n34;
                            float r33 = m13 * n31 + m23 * n32 + m33 * n33 + m43 * n34;
                            float r34 = m14 * n31 + m24 * n32 + m34 * n33 + m44 * n34;
                            float r41 = m11 * n41 + m21 * n42 + m31 * n43 + m41 * n44;
                            float r42 = m12 * n41 + m22 * n42 + m32 * n43 + m42 * n44;
                            float r43 = m13 * n41 + m23 * n42 + m33 * n43 + m43 * n44;
                            float r44 = m14 * n41 + m24 * n42 + m34 * n43 + m44 * n44;

                            m11 = r11;
                            m12 = r12;
                            m13 = r13;
                            m14 = r14;
                            m21 = r21;
                            m22 = r22;
                            m23 = r23;
                            m24 = r24;
                            m31 = r31;
                            m32 = r32;
                            m33 = r33;
                            m34 = r34;
                            m41 = r41;
                            m42 = r42;
                            m43 = r43;
                            m44 = r44;
                        }
                        parameterIndex += 16;
                        break;
                    }
                    case TRANSLATE: {
                        float animTx = primitiveParameters[parameterIndex + 0];
                        float animTy = primitiveParameters[parameterIndex + 1];
                        float animTz = primitiveParameters[parameterIndex + 2];
                        // A translation changes only row 4: each m4j gains tx * m1j + ty * m2j +
                        // tz * m3j. A zero vector is skipped.
                        if (!(animTx == 0.0f && animTy == 0.0f && animTz == 0.0f)) {
                            m41 += m11 * animTx + m21 * animTy + m31 * animTz;
                            m42 += m12 * animTx + m22 * animTy + m32 * animTz;
                            m43 += m13 * animTx + m23 * animTy + m33 * animTz;
                            m44 += m14 * animTx + m24 * animTy + m34 * animTz;
                        }
                        parameterIndex += 3;
                        break;
                    }
                    case SCALE: {
                        float animSx = primitiveParameters[parameterIndex + 0];
                        float animSy = primitiveParameters[parameterIndex + 1];
                        float animSz = primitiveParameters[parameterIndex + 2];
                        // Scaling multiplies rows 1, 2 and 3 by sx, sy and sz respectively; row 4,
                        // the translation, is unchanged.
                        if (!(animSx == 1.0f && animSy == 1.0f && animSz == 1.0f)) {
                            m11 *= animSx;
                            m12 *= animSx;
                            m13 *= animSx;
                            m14 *= animSx;
                            m21 *= animSy;
                            m22 *= animSy;
                            m23 *= animSy;
                            m24 *= animSy;
                            m31 *= animSz;
                            m32 *= animSz;
                            m33 *= animSz;
                            m34 *= animSz;
                        }
                        parameterIndex += 3;
                        break;
                    }
                    case ROTATEX: {
                        float animAngle = primitiveParameters[parameterIndex];
                        float cosVal = cosDegrees(animAngle);
                        float sinVal = sinDegrees(animAngle);
                        // A rotation whose snapped cosine and sine are exactly 1 and 0, such as 0
                        // or 360 degrees, is skipped.
                        if (!(cosVal == 1.0f && sinVal == 0.0f)) {
                            // Rotation about X mixes only rows 2 and 3: the new row 2 is c * row2
                            // + s * row3, and the new row 3 is -s * row2 + c * row3. Both are
                            // computed from the old values before either is stored.
                            float r21 = m21 * cosVal + m31 * sinVal;
                            float r22 = m22 * cosVal + m32 * sinVal;
                            float r23 = m23 * cosVal + m33 * sinVal;
                            float r24 = m24 * cosVal + m34 * sinVal;
                            float r31 = m21 * -sinVal + m31 * cosVal;
                            float r32 = m22 * -sinVal + m32 * cosVal;
                            float r33 = m23 * -sinVal + m33 * cosVal;
                            float r34 = m24 * -sinVal + m34 * cosVal;

                            m21 = r21;
                            m22 = r22;
                            m23 = r23;
                            m24 = r24;
                            m31 = r31;
                            m32 = r32;
                            m33 = r33;
                            m34 = r34;
                        }
                        parameterIndex++;
                        break;
                    }
                    case ROTATEY: {
                        float animAngle = primitiveParameters[parameterIndex];
                        float cosVal = cosDegrees(animAngle);
                        float sinVal = sinDegrees(animAngle);
                        if (!(cosVal == 1.0f && sinVal == 0.0f)) {
                            // Rotation about Y mixes rows 1 and 3 with the sign of the sine
                            // reversed compared with X, matching the seed case above.
                            float r11 = m11 * cosVal + m31 * -sinVal;
                            float r12 = m12 * cosVal + m32 * -sinVal;
                            float r13 = m13 * cosVal + m33 * -sinVal;
                            float r14 = m14 * cosVal + m34 * -sinVal;
                            float r31 = m11 * sinVal + m31 * cosVal;
                            float r32 = m12 * sinVal + m32 * cosVal;
                            float r33 = m13 * sinVal + m33 * cosVal;
                            float r34 = m14 * sinVal + m34 * cosVal;

                            m11 = r11;
                            m12 = r12;
                            m13 = r13;
                            m14 = r14;
                            m31 = r31;
                            m32 = r32;
                            m33 = r33;
                            m34 = r34;
                        }
                        parameterIndex++;
                        break;
                    }
                    case ROTATEZ: {
                        float animAngle = primitiveParameters[parameterIndex];
                        float cosVal = cosDegrees(animAngle);
                        float sinVal = sinDegrees(animAngle);
                        if (!(cosVal == 1.0f && sinVal == 0.0f)) {
                            // Rotation about Z mixes rows 1 and 2 in the same pattern as X does
                            // for rows 2 and 3.
                            float r11 = m11 * cosVal + m21 * sinVal;
                            float r12 = m12 * cosVal + m22 * sinVal;
                            float r13 = m13 * cosVal + m23 * sinVal;
                            float r14 = m14 * cosVal + m24 * sinVal;
                            float r21 = m11 * -sinVal + m21 * cosVal;
                            float r22 = m12 * -sinVal + m22 * cosVal;
                            float r23 = m13 * -sinVal + m23 * cosVal;
                            float r24 = m14 * -sinVal + m24 * cosVal;

                            m11 = r11;
                            m12 = r12;
                            m13 = r13;
                            m14 = r14;
                            m21 = r21;
                            m22 = r22;
                            m23 = r23;
                            m24 = r24;
                        }
                        parameterIndex++;
                        break;
                    }
                    default:
                        throw new IllegalStateException();
                }
            }

            // Checks that the types consumed every parameter exactly; it fires only when
            // assertions are enabled.
            assert parameterIndex == primitiveParameters.length;

            // The fields are written only after the whole composition, so no half-composed matrix
            // is ever stored.
            this.m11 = m11;
            this.m12 = m12;
            this.m13 = m13;
            this.m14 = m14;
            this.m21 = m21;
            this.m22 = m22;
            this.m23 = m23;
            this.m24 = m24;
            this.m31 = m31;
            this.m32 = m32;
            this.m33 = m33;
            this.m34 = m34;
            this.m41 = m41;
            this.m42 = m42;
            this.m43 = m43;
            this.m44 = m44;

            this.dirty = true;
        }
    }

    /**
     * Builds the full-matrix form, whose identity and aligned flags are derived from the entries.
     */
    @Nonnull
    public static Transform createMatrix(float m11, float m12, float m13, float m14,
                                         float m21, float m22, float m23, float m24,
                                         float m31, float m32, float m33, float m34,
                                         float m41, float m42, float m43, float m44) {
        return new Transform(
                m11, m12, m13, m14,
                m21, m22, m23, m24,
                m31, m32, m33, m34,
                m41, m42, m43, m44);
    }

    /**
     * Single rotation primitive. The identity flag uses angle % 360, so 720 and -360 give true and
     * 90 gives false. aligned is false even when the flag is true.
     */
    @Nonnull
    public static Transform createRotationX(float angle) {
        boolean identity = angle % 360 == 0;
        return new Transform(
                rotateXTypes,
                new float[] { angle },
                identity, false);
    }

    @Nonnull
    public static Transform createRotationY(float angle) {
        boolean identity = angle % 360 == 0;
        return new Transform(
                rotateYTypes,
                new float[] { angle },
                identity, false);
    }

    @Nonnull
    public static Transform createRotationZ(float angle) {
        boolean identity = angle % 360 == 0;
        return new Transform(
                rotateZTypes,
                new float[] { angle },
                identity, false);
    }

    /**
     * Delegates to the axis-angle constructor, so the result is stored in the full-matrix form
     * rather than as a primitive.
     */
    @Nonnull
    public static Transform createRotation(float x, float y, float z, float angle) {
        return new Transform(x, y, z, angle);
    }

    /**
     * Scale primitive flagged identity only for an exact (1, 1, 1); scaling is always aligned.
     */
    @Nonnull
    public static Transform createScale(float sx, float sy, float sz) {
        return new Transform(
                scaleTypes,
                new float[] { sx, sy, sz },
                sx == 1 && sy == 1 && sz == 1, true);
    }

    /**
     * Two-dimensional scale: sz is fixed at 1, so only sx and sy decide the identity flag.
     */
    @Nonnull
    public static Transform createScale(float sx, float sy) {
        return new Transform(
                scaleTypes,
                new float[] { sx, sy, 1.0f },
                sx == 1 && sy == 1, true);
    }

    /**
     * Translation primitive, identity only for an exact zero vector, and always aligned.
     */
    @Nonnull
    public static Transform createTranslation(float tx, float ty, float tz) {
        return new Transform(
                translateTypes,
                new float[] { tx, ty, tz },
                tx == 0 && ty == 0 && tz == 0, true);
    }

    /**
     * Two-dimensional translation with tz fixed at 0.
     */
    @Nonnull
    public static Transform createTranslation(float tx, float ty) {
        return new Transform(
                translateTypes,
                new float[] { tx, ty, 0.0f },
                tx == 0 && ty == 0, true);
    }

    /**
     * Sine of an angle in degrees, computed in double and narrowed to float. For example, sin of
     * 180 degrees in double is about 1.2e-16, which the window below turns into exactly 0, so the
     * exact 0 and 1 checks elsewhere treat such rotations as no-ops.
     */
    static float sinDegrees(double degrees) {
        // Snaps values very close to 0, 1 and -1.
        float v = (float)Math.sin(toRadians(degrees));
        // The windows are open intervals, so a value of exactly 1e-07 is kept rather than snapped.
        if (-1e-07 < v && v < 1e-07) {
            v = 0.0f;
        }
        else if (0.9999999 < v) {
            v = 1.0f;
        }
        else if (v < -0.9999999) {
            v = -1.0f;
        }
        return v;
    }

    /**
     * Cosine counterpart of sinDegrees with the same snapping; cos of 90 degrees, about 6.1e-17 in
     * double, becomes exactly 0.
     */
    static float cosDegrees(double degrees) {
        // Snaps values very close to 0, 1 and -1.
        float v = (float)Math.cos(toRadians(degrees));
        if (-1e-07 < v && v < 1e-07) {
            v = 0.0f;
        }
        else if (0.9999999 < v) {
            v = 1.0f;
        }
        else if (v < -0.9999999) {
            v = -1.0f;
        }
        return v;
    }

    /**
     * The constant is pi / 180, so 180 degrees becomes pi.
     */
    static double toRadians(double degrees) {
        return degrees * 0.017453292519943295;
    }

    /**
     * Codec that packs a transform into 20 floats through writeDecomposed and rebuilds a
     * full-matrix transform from them.
     */
    private static class TransformCodec extends ValueCodec<Transform> {
        TransformCodec() {
            super(Transform.class);
        }

        /**
         * Slot layout: 0 to 2 scale, 3 to 5 skew (XY, XZ, YZ), 6 to 9 quaternion x, y, z, w, 10 to
         * 12 rotation angles about X, Y and Z, 13 to 15 translation, and 16 to 19 perspective.
         */
        @Override
        public int getSize() {
            // scale (3), skew (3), rotation quaternion (4), rotation angles (3),
            // translation (3), perspective (4)
            return 3 + 3 + 4 + 3 + 3 + 4;
        }

        /**
         * Decomposes the composed matrix of value into destination starting at index; the angle
         * slots are always written as zero there.
         */
        @Override
        public void encode(@Nonnull Transform value, @Nonnull float[] destination, int index) {
            writeDecomposed(value, null, 0, destination, index);
        }

        /**
         * Rebuilds a matrix from the 20 slots at index. When value is non-null, the decoded matrix
         * is multiplied with value's matrix rather than returned alone, and the result is always a
         * new full-matrix transform.
         */
        @Nonnull
        @Override
        public Transform decode(@Nonnull float[] source, int index, @Nullable Transform value) {
            // writeDecomposed stores each skew divided by a scale, so the skews are multiplied
            // back here: XY by sy, and XZ and YZ by sz. The scaled rows start as (sx, 0, 0), (m21,
            // sy, 0) and (m31, skewYZ, sz), before rotation.
            float sx = source[index + 0];
            float sy = source[index + 1];
            float sz = source[index + 2];
            float m21 = source[index + 3] * sy;
            float m23 = 0.0f;
            float m31 = source[index + 4] * sz;
            float skewYZ = source[index + 5] * sz;
            float rx = source[index + 6];
            float ry = source[index + 7];
            float rz = source[index + 8];
            float m33 = sz;
            float m11;
            float m12;
            float m13;
            float m22;
            float m32;

            // When the quaternion's x, y and z are all zero, its w slot is ignored and only the
            // first nonzero angle of slots 10, 11 and 12 is applied. If all three are zero, the
            // scaled and skewed rows are used unrotated.
            if (rx == 0.0f && ry == 0.0f && rz == 0.0f) {
                // No quaternion: use a single rotation angle about X, Y or Z, if any.
                if (source[index + 10] != 0.0f) {
                    // Rotates the scaled rows about X; the zero terms mirror the general row times
                    // rotation product with the zero entries left in.
                    float angle = source[index + 10];
                    float cosVal = cosDegrees(angle);
                    float sinVal = sinDegrees(angle);
                    m22 = cosVal * sy + -sinVal * 0.0f;
                    m23 = 0.0f * cosVal + sy * sinVal;
                    m32 = cosVal * skewYZ + -sinVal * m33;
                    m33 = skewYZ * sinVal + cosVal * m33;
                    m13 = sinVal * 0.0f + cosVal * 0.0f;
                    m12 = -sinVal * 0.0f + cosVal * 0.0f;
                    m11 = sx;
                }
                else if (source[index + 11] != 0.0f) {
                    // Rotates about Y, which mixes columns 1 and 3 of the rows. rotated31 holds
                    // the new m31 until m33 has been computed from the old m31.
                    float angle = source[index + 11];
                    float cosVal = cosDegrees(angle);
                    float sinVal = sinDegrees(angle);
                    m23 = -sinVal * m21 + cosVal * 0.0f;
                    float rotated31 = cosVal * m31 + sinVal * m33;
                    m33 = -sinVal * m31 + cosVal * m33;
                    m31 = rotated31;
                    m21 = sinVal * 0.0f + cosVal * m21;
                    m11 = cosVal * sx + sinVal * 0.0f;
                    m12 = 0.0f;
                    m32 = skewYZ;
                    m22 = sy;
                    m13 = -sinVal * sx + cosVal * 0.0f;
                }
                else if (source[index + 12] != 0.0f) {
                    // Rotates about Z, which mixes columns 1 and 2. m22 and m32 are computed
                    // before m21 and m31 are overwritten.
                    float angle = source[index + 12];
                    float cosVal = cosDegrees(angle);
                    float sinVal = sinDegrees(angle);
                    m22 = sinVal * m21 + sy * cosVal;
                    m32 = sinVal * m31 + skewYZ * cosVal;
                    m31 = cosVal * m31 + -sinVal * skewYZ;
                    m21 = -sinVal * sy + cosVal * m21;
                    m13 = 0.0f;
                    m12 = sinVal * sx + cosVal * 0.0f;
                    m11 = cosVal * sx + -sinVal * 0.0f;
                }
                else {
                    // No rotation: the rows keep their scale and skew values. m21, m31, m23 and
                    // m33 were already set above.
                    m22 = sy;
                    m11 = sx;
                    m13 = 0.0f;
                    m32 = skewYZ;
                    m12 = 0.0f;
                }
            }
            else {
                // w is read only on this path, where at least one of x, y and z is nonzero.
                final float rw = source[index + 9];

                // Handle the case where the quaternion is not normalized.
                float lengthSquared = rx * rx + ry * ry + rz * rz + rw * rw;
                float n;
                // n = 2 / |q|^2 makes the formula correct for a quaternion of any nonzero length.
                // For (0, 0, 1, 1), lengthSquared is 2 and n is 1, giving a 90-degree rotation
                // about Z.
                if (lengthSquared == 1.0f) {
                    n = 2.0f;
                }
                else if (lengthSquared > 0.0f) {
                    n = 2.0f / lengthSquared;
                }
                else {
                    n = 0.0f;
                }

                // Standard quaternion products, already scaled by n, from which the rotation
                // entries are formed.
                float wx = rx * n;
                float wy = ry * n;
                float wz = n * rz;
                float xx = rx * wx;
                float xy = wx * ry;
                float xz = wx * rz;
                float xw = wx * rw;
                float yy = ry * wy;
                float yz = wy * rz;
                float yw = wy * rw;
                float zz = rz * wz;
                float zw = wz * rw;

                // Rotation matrix entries from the quaternion. For the unit quaternion (0, 0,
                // 0.7071, 0.7071), zz is 1 and zw is 1, so r11 = 0, r12 = -1 and r21 = 1.
                float r11 = 1.0f - (yy + zz);
                float r12 = xy - zw;
                float r13 = xz + yw;
                float r21 = zw + xy;
                float r22 = 1.0f - (zz + xx);
                float r23 = yz - xw;
                float r31 = xz - yw;
                float r32 = xw + yz;
                float r33 = 1.0f - (xx + yy);

                // Multiplies each scaled and skewed row by the rotation. rotated31 keeps the new
                // m31 until m33, which still needs the old m31, has been computed.
                m22 = r12 * m21 + r22 * sy + r32 * 0.0f;
                m23 = sy * r23 + m21 * r13 + r33 * 0.0f;
                float rotated31 = r21 * skewYZ + r11 * m31 + r31 * m33;
                m32 = r12 * m31 + r22 * skewYZ + r32 * m33;
                m33 = skewYZ * r23 + r13 * m31 + r33 * m33;
                m31 = rotated31;
                m21 = r11 * m21 + r21 * sy + r31 * 0.0f;
                m13 = r13 * sx + r23 * 0.0f + r33 * 0.0f;
                m12 = r12 * sx + r22 * 0.0f + r32 * 0.0f;
                m11 = r11 * sx + r21 * 0.0f + r31 * 0.0f;
            }

            // The translation becomes row 4 directly; the perspective slots adjust column 4 below.
            float tx = source[index + 13];
            float ty = source[index + 14];
            float tz = source[index + 15];
            float px = source[index + 16];
            float py = source[index + 17];
            float pz = source[index + 18];
            float pw = source[index + 19];

            // Apply the perspective (if any).
            float m14;
            float m24;
            float m34;
            // With a zero perspective vector, column 4 of the upper rows is zero and m44 is pw,
            // which writeDecomposed sets to 1 in that case.
            if (px == 0.0f && py == 0.0f && pz == 0.0f) {
                m14 = 0.0f;
                m24 = 0.0f;
                m34 = 0.0f;
            }
            else {
                // Each upper-row column-4 entry is the perspective vector dotted with that rotated
                // row, and pw gains the perspective dotted with the translation.
                m14 = px * m11 + py * m12 + pz * m13;
                m24 = px * m21 + py * m22 + pz * m23;
                m34 = px * m31 + py * m32 + pz * m33;
                pw += px * tx + py * ty + pz * tz;
            }

            Transform transform;
            // With no base value, the decoded matrix is returned directly. For slots holding scale
            // (2, 3, 4), zero skew and angles, zero translation and perspective (0, 0, 0, 1), this
            // yields the scale(2, 3, 4) matrix.
            if (value == null) {
                transform = createMatrix(
                        m11, m12, m13, m14,
                        m21, m22, m23, m24,
                        m31, m32, m33, m34,
                        tx, ty, tz, pw);
            }
            else {
                // The base must be composed first, because its m fields are read directly below.
                value.computeMatrix();

                float b11 = value.m11;
                float b12 = value.m12;
                float b13 = value.m13;
                float b14 = value.m14;
                float b21 = value.m21;
                float b22 = value.m22;
                float b23 = value.m23;
                float b24 = value.m24;
                float b31 = value.m31;
                float b32 = value.m32;
                float b33 = value.m33;
                float b34 = value.m34;
                float b41 = value.m41;
                float b42 = value.m42;
                float b43 = value.m43;
                float b44 = value.m44;

                // Each result entry is a decoded row dotted with a column of value's matrix, so
                // the decoded matrix sits on the left of the product in this row-major layout.
                transform = createMatrix(
                        b11 * m11 + b21 * m12 + b31 * m13 + b41 * m14,
                        b12 * m11 + b22 * m12 + b32 * m13 + b42 * m14,
                        b13 * m11 + b23 * m12 + b33 * m13 + b43 * m14,
                        m11 * b14 + m12 * b24 + b34 * m13 + b44 * m14,
                        b11 * m21 + b21 * m22 + b31 * m23 + b41 * m24,
                        b12 * m21 + b22 * m22 + b32 * m23 + b42 * m24,
                        b13 * m21 + b23 * m22 + b33 * m23 + b43 * m24,
                        b14 * m21 + b24 * m22 + b34 * m23 + b44 * m24,
                        b11 * m31 + b21 * m32 + b31 * m33 + b41 * m34,
                        b12 * m31 + b22 * m32 + b32 * m33 + b42 * m34,
                        b13 * m31 + b23 * m32 + b33 * m33 + b43 * m34,
                        b14 * m31 + b24 * m32 + b34 * m33 + b44 * m34,
                        b11 * tx + b21 * ty + b31 * tz + b41 * pw,
                        b12 * tx + b22 * ty + b32 * tz + b42 * pw,
                        b13 * tx + b23 * ty + b33 * tz + b43 * pw,
                        b14 * tx + b24 * ty + b34 * tz + b44 * pw);
            }

            return transform;
        }
    }

    /**
     * Decomposes a 4x4 matrix into the 20-slot layout at dest[index]. The matrix comes from src
     * when it is non-null; otherwise 16 row-major floats are read from msrc at mindex, which must
     * then be non-null. A singular upper 3x3 part or a zero m44 writes an identity decomposition
     * instead.
     */
    static void writeDecomposed(@Nullable Transform src, @Nullable float[] msrc, int mindex, @Nonnull float[] dest, int index) {
        // Threshold below which a skew dot product counts as zero, so near-orthogonal rows are not
        // adjusted.
        final double EPSILON = 1e-06;

        float m11, m12, m13, m14;
        float m21, m22, m23, m24;
        float m31, m32, m33, m34;
        float m41, m42, m43, m44;

        if (src == null) {
            assert msrc != null;
            m11 = msrc[mindex + 0];
            m12 = msrc[mindex + 1];
            m13 = msrc[mindex + 2];
            m14 = msrc[mindex + 3];
            m21 = msrc[mindex + 4];
            m22 = msrc[mindex + 5];
            m23 = msrc[mindex + 6];
            m24 = msrc[mindex + 7];
            m31 = msrc[mindex + 8];
            m32 = msrc[mindex + 9];
            m33 = msrc[mindex + 10];
            m34 = msrc[mindex + 11];
            m41 = msrc[mindex + 12];
            m42 = msrc[mindex + 13];
            m43 = msrc[mindex + 14];
            m44 = msrc[mindex + 15];
        }
        else {
            // src's fields are valid only after composition, so computeMatrix runs before they are
            // read.
            src.computeMatrix();
            m11 = src.m11;
            m12 = src.m12;
            m13 = src.m13;
            m14 = src.m14;
            m21 = src.m21;
            m22 = src.m22;
            m23 = src.m23;
            m24 = src.m24;
            m31 = src.m31;
            m32 = src.m32;
            m33 = src.m33;
            m34 = src.m34;
            m41 = src.m41;
            m42 = src.m42;
            m43 = src.m43;
            m44 = src.m44;
        }

        // Normalize the matrix.
        if (m44 != 1.0f && m44 != 0.0f) {
            // Divides every entry by m44 so that m44 becomes 1. For example, with m44 = 2, a
            // translation entry m41 = 10 becomes 5.
            m11 /= m44; m12 /= m44; m13 /= m44; m14 /= m44;
            m21 /= m44; m22 /= m44; m23 /= m44; m24 /= m44;
            m31 /= m44; m32 /= m44; m33 /= m44; m34 /= m44;
            m41 /= m44; m42 /= m44; m43 /= m44; m44 = 1.0f;
        }

        // Cofactors and determinant of the upper 3x3 part.
        float c11 = m33 * m22 - m23 * m32;
        // Cofactors of the upper 3x3 block; determinant expands along column 1. For scale(2, 3,
        // 4), c11 is 12 and determinant is 24.
        float c12 = m13 * m32 - m33 * m12;
        float c13 = m23 * m12 - m13 * m22;
        float c21 = m23 * m31 - m33 * m21;
        float c22 = m33 * m11 - m13 * m31;
        float c23 = m13 * m21 - m23 * m11;
        // The cofactors are reused below for the perspective solution, whose scale factor is 1 /
        // determinant.
        float determinant = m11 * c11 + m21 * c12 + m31 * c13;

        // Both the determinant and m44 must be nonzero; after normalization m44 is either 1 or
        // still 0.
        if (determinant != 0.0f && m44 != 0.0f) {
            // The angle slots are always zero here, so decode relies on the quaternion, and the
            // translation is row 4 as it stands.
            dest[index + 10] = 0.0f;
            dest[index + 11] = 0.0f;
            dest[index + 12] = 0.0f;

            // Translation.
            dest[index + 13] = m41;
            dest[index + 14] = m42;
            dest[index + 15] = m43;

            // Perspective.
            if (m14 == 0.0f && m24 == 0.0f && m34 == 0.0f) {
                // With no perspective terms in column 4, the perspective slots hold (0, 0, 0, 1),
                // which decode turns back into m44 = 1.
                dest[index + 16] = 0.0f;
                dest[index + 17] = 0.0f;
                dest[index + 18] = 0.0f;
                dest[index + 19] = 1.0f;
            }
            else {
                // Solves for the perspective vector from column 4 using the cofactors and pairwise
                // products, all multiplied by 1 / determinant; c41 to c44 give the w slot.
                float p3142 = m31 * m42;
                float p4132 = m41 * m32;
                float p2142 = m21 * m42;
                float p4122 = m41 * m22;
                float p2132 = m21 * m32;
                float p3122 = m31 * m22;
                float p4211 = m42 * m11;
                float p4112 = m41 * m12;
                float p1132 = m11 * m32;
                float p3112 = m31 * m12;
                float p1122 = m11 * m22;
                float p2112 = m21 * m12;
                float c31 = p2132 - p3122;
                float c32 = p3112 - p1132;
                float c33 = p1122 - p2112;
                float c41 = p2142 * m33 + p3122 * m43 + p4132 * m23 - (p2132 * m43 + p3142 * m23 + p4122 * m33);
                float c42 = p3142 * m13 + p1132 * m43 + p4112 * m33 - (p4132 * m13 + (p4211 * m33 + p3112 * m43));
                float c43 = p4211 * m23 + p2112 * m43 + p4122 * m13 - (m43 * p1122 + p2142 * m13 + p4112 * m23);
                float c44 = p1122 * m33 + p2132 * m13 + p3112 * m23 - (p1132 * m23 + p2112 * m33 + p3122 * m13);
                float inverseDeterminant = 1.0f / determinant;
                dest[index + 16] = (c11 * m14 + c12 * m24 + c13 * m34) * inverseDeterminant;
                dest[index + 17] = (c21 * m14 + c22 * m24 + c23 * m34) * inverseDeterminant;
                dest[index + 18] = (c31 * m14 + c32 * m24 + c33 * m34) * inverseDeterminant;
                dest[index + 19] = (m44 * c44 + (c43 * m34 + (m24 * c42 + m14 * c41))) * inverseDeterminant;
            }

            // Scale and skew by orthogonalizing the rows.
            float scaleX = (float) Math.sqrt(m11 * m11 + m12 * m12 + m13 * m13);
            // Normalizes row 1 into a unit vector; scaleX is its length. The code assumes a
            // nonzero length, which the nonzero determinant provides.
            float row1x = m11 / scaleX;
            float row1y = m12 / scaleX;
            float row1z = m13 / scaleX;

            // Gram-Schmidt step: skewXY is row 2's component along row 1, and that component is
            // subtracted from row 2 unless it is within EPSILON of zero, in which case it is
            // stored as exactly 0.
            float skewXY = row1x * m21 + row1y * m22 + row1z * m23;
            if (-EPSILON < skewXY && skewXY < EPSILON) {
                skewXY = 0.0f;
            }
            else {
                m21 -= row1x * skewXY;
                m22 -= row1y * skewXY;
                m23 -= row1z * skewXY;
            }

            // scaleY is the length of row 2 after the row-1 component has been removed, and the
            // stored skew is divided by it so that decode can multiply it back by sy.
            float scaleY = (float) Math.sqrt(m21 * m21 + m22 * m22 + m23 * m23);
            float row2x = m21 / scaleY;
            float row2y = m22 / scaleY;
            float row2z = m23 / scaleY;
            float normalizedSkewXY = skewXY / scaleY;

            // Removes row 3's components along row 1 and then along the new unit row 2, recording
            // each as a skew.
            float skewXZ = row1x * m31 + row1y * m32 + row1z * m33;
            if (-EPSILON < skewXZ && skewXZ < EPSILON) {
                skewXZ = 0.0f;
            }
            else {
                m31 -= row1x * skewXZ;
                m32 -= row1y * skewXZ;
                m33 -= row1z * skewXZ;
            }

            float skewYZ = row2x * m31 + row2y * m32 + row2z * m33;
            if (-EPSILON < skewYZ && skewYZ < EPSILON) {
                skewYZ = 0.0f;
            }
            else {
                m31 -= row2x * skewYZ;
                m32 -= row2y * skewYZ;
                m33 -= row2z * skewYZ;
            }

            // scaleZ is the length of the remaining row 3, and both row-3 skews are divided by it,
            // matching decode's multiplication by sz.
            float scaleZ = (float) Math.sqrt(m31 * m31 + m32 * m32 + m33 * m33);
            float row3x = m31 / scaleZ;
            float row3y = m32 / scaleZ;
            float row3z = m33 / scaleZ;
            float normalizedSkewXZ = skewXZ / scaleZ;
            float normalizedSkewYZ = skewYZ / scaleZ;

            // Flip when the rows form a left-handed coordinate system.
            if ((row2y * row3z - row2z * row3y) * row1x + (row2z * row3x - row2x * row3z) * row1y
                    + row1z * (row2x * row3y - row2y * row3x) < 0.0f) {
                // A negative triple product means the unit rows form a left-handed system, so
                // every scale and every row component is negated. For scale(-1, 1, 1), the rows
                // become (1, 0, 0), (0, -1, 0) and (0, 0, -1) with all scales -1, and the
                // quaternion comes out as (1, 0, 0, 0), a 180-degree turn about X.
                scaleX = -scaleX;
                scaleY = -scaleY;
                scaleZ = -scaleZ;
                row2z = -row2z;
                row3x = -row3x;
                row3y = -row3y;
                row3z = -row3z;
                row2y = -row2y;
                row2x = -row2x;
                row1z = -row1z;
                row1y = -row1y;
                row1x = -row1x;
            }

            // The scales and normalized skews fill slots 0 to 5. For scale(2, 3, 4) these are 2,
            // 3, 4, 0, 0, 0.
            dest[index + 0] = scaleX;
            dest[index + 1] = scaleY;
            dest[index + 2] = scaleZ;
            dest[index + 3] = normalizedSkewXY;
            dest[index + 4] = normalizedSkewXZ;
            dest[index + 5] = normalizedSkewYZ;

            // Rotation as a quaternion (x, y, z, w).
            float trace = row1x + row2y + row3z;
            // The quaternion is built from whichever term is largest, so the square root is taken
            // of the biggest value available. With a positive trace, w comes from the trace; for
            // an unrotated matrix the trace is 3, s is 0.25, and w is 1.
            if (trace > 0.0f) {
                float s = (float) (0.5 / Math.sqrt(trace + 1.0f));

                dest[index + 6] = (row3y - row2z) * s;
                dest[index + 7] = (row1z - row3x) * s;
                dest[index + 8] = (row2x - row1y) * s;
                dest[index + 9] = 0.25f / s;
            }
            else if (row1x > row2y && row1x > row3z) {
                // Row 1's diagonal dominates, so x is computed from it and the other components
                // are divided by s.
                float s = (float) (Math.sqrt(1.0 + row1x - row2y - row3z) * 2.0);

                dest[index + 6] = 0.25f * s;
                dest[index + 7] = (row1y + row2x) / s;
                dest[index + 8] = (row1z + row3x) / s;
                dest[index + 9] = (row3y - row2z) / s;
            }
            else if (row2y > row3z) {
                // Row 2's diagonal dominates, so y carries the square root.
                float s = (float) (Math.sqrt(1.0 + row2y - row1x - row3z) * 2.0);

                dest[index + 6] = (row1y + row2x) / s;
                dest[index + 7] = 0.25f * s;
                dest[index + 8] = (row2z + row3y) / s;
                dest[index + 9] = (row1z - row3x) / s;
            }
            else {
                // Otherwise row 3's diagonal dominates and z carries the square root.
                float s = (float) (Math.sqrt(1.0 + row3z - row1x - row2y) * 2.0);

                dest[index + 6] = (row1z + row3x) / s;
                dest[index + 7] = (row2z + row3y) / s;
                dest[index + 8] = 0.25f * s;
                dest[index + 9] = (row2x - row1y) / s;
            }
        }
        else {
            // Identity decomposition for a singular matrix or zero m44: unit scale, no skew,
            // quaternion (0, 0, 0, 1), zero angles and translation, and perspective (0, 0, 0, 1).
            // Decode turns these slots back into the identity matrix.
            dest[index + 0] = 1.0f;
            dest[index + 1] = 1.0f;
            dest[index + 2] = 1.0f;

            dest[index + 3] = 0.0f;
            dest[index + 4] = 0.0f;
            dest[index + 5] = 0.0f;

            dest[index + 6] = 0.0f;
            dest[index + 7] = 0.0f;
            dest[index + 8] = 0.0f;
            dest[index + 9] = 1.0f;

            dest[index + 10] = 0.0f;
            dest[index + 11] = 0.0f;
            dest[index + 12] = 0.0f;
            dest[index + 13] = 0.0f;
            dest[index + 14] = 0.0f;
            dest[index + 15] = 0.0f;

            dest[index + 16] = 0.0f;
            dest[index + 17] = 0.0f;
            dest[index + 18] = 0.0f;
            dest[index + 19] = 1.0f;
        }
    }
}
