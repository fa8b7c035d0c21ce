package appfront.math;

import com.lanrotro.appfront.FilterChain;
import com.lanrotro.appfront.MatrixType;

import javax.annotation.Nonnull;

/**
 * Convenience class for composing {@link Transform} objects.
 * Methods for building simple transforms (rotateX, scale, translate, etc) can be chained together
 * to produce complex transforms. Each call appends another operation to the builder.
 *
 * <p>When a complex {@code Transform} is defined, it is converted into a collection of
 * {@code MatrixType} operations.
 */
public class TransformBuilder {
	
	// True if the current state of the builder is the identity transform.
	private boolean identity = true;
	
	// True if no operation added so far rotates or shears the axes.
	private boolean affine = true;
	
	// Accumulated operations and their parameters.
	@Nonnull
	private FilterChain state = new FilterChain(MatrixType.IDENTITY, null);
	
	/**
	 * Rotates the program coordinate system {@code degrees} degrees around the X axis.
	 */
	@Nonnull
	public TransformBuilder rotateX(float degrees) {
		// Each rotation records one operation followed by exactly one parameter, its angle, so
		// parameter offsets stay in step with the operation list.
		state.add(MatrixType.ROTATEX);
		state.params[state.paramCount++] = degrees;
		// If any axis parameter is not a multiple of 360 degrees, then the transform is NOT identity.
		if ((degrees % 360) != 0) {
			this.identity = false;
			this.affine = false;
		}
		return this;
	}
	
	/**
	 * Rotates the program coordinate system {@code degrees} degrees around the Y axis.
	 */
	@Nonnull
	public TransformBuilder rotateY(float degrees) {
		state.add(MatrixType.ROTATEY);
		state.params[state.paramCount++] = degrees;
		// If any axis parameter is not a multiple of 360 degrees, then the transform is NOT identity.
		if ((degrees % 360) != 0) {
			this.identity = false;
			this.affine = false;
		}
		return this;
	}
	
	/**
	 * Rotates the program coordinate system {@code degrees} degrees around the Z axis.
	 */
	@Nonnull
	public TransformBuilder rotateZ(float degrees) {
		state.add(MatrixType.ROTATEZ);
		state.params[state.paramCount++] = degrees;
		// If any axis parameter is not a multiple of 360 degrees, then the transform is NOT identity.
		if ((degrees % 360) != 0) {
			this.identity = false;
			this.affine = false;
		}
		return this;
	}
	
	/**
	 * Rotates the program coordinate system {@code degrees} degrees around the (x,y,z) vector.
	 */
	@Nonnull
	public TransformBuilder rotate(float xAxis, float yAxis, float zAxis, float degrees) {
		// A rotation about an arbitrary axis is stored as a full 4x4 matrix, not as a rotate
		// operation, so it always takes 16 parameters.
		state.add(MatrixType.MATRIX);
		// writeRotation reports whether the generated matrix is the identity.
		if (!writeRotation(xAxis, yAxis, zAxis, degrees, state.params, state.paramCount)) {
			identity = false;
			affine = false;
		}
		state.paramCount += 16;
		return this;
	}
	
	/**
	 * Writes a 4x4 rotation matrix into {@code output} starting at {@code offset}.
	 * @return {@code true} if an identity matrix was generated.
	 */
	private static boolean writeRotation(
			float xAxis,
			float yAxis,
			float zAxis,
			float degrees,
			@Nonnull float[] output,
			int offset) {
		
		// This is the squared length. Comparing it to 0 and 1 needs no square root, and sqrt is
		// taken only when normalizing.
		float length = xAxis*xAxis + yAxis*yAxis + zAxis*zAxis;
		float cos = Transform.cosDegrees(degrees);
		float sin = Transform.sinDegrees(degrees);
		// A zero axis has no direction, so it falls back to the identity. So does an angle whose
		// cosine and sine come back as exactly 1 and 0.
		if (length == 0f || (cos == 1f && sin == 0f)) {
			output[offset++] = 1f;
			output[offset++] = 0f;
			output[offset++] = 0f;
			output[offset++] = 0f;
			output[offset++] = 0f;
			output[offset++] = 1f;
			output[offset++] = 0f;
			output[offset++] = 0f;
			output[offset++] = 0f;
			output[offset++] = 0f;
			output[offset++] = 1f;
			output[offset++] = 0f;
			output[offset++] = 0f;
			output[offset++] = 0f;
			output[offset++] = 0f;
			output[offset++] = 1f;
			return true;
		} else {
			// Normalize the axis.
			if (length != 1f) {
				float recipLength = 1f / (float) Math.sqrt(length);
				xAxis *= recipLength;
				yAxis *= recipLength;
				zAxis *= recipLength;
			}
			// The exact-axis branches write the same values the general formula gives for a unit
			// axis. They skip the products and the rounding those add.
			if (1f == xAxis && 0f == yAxis && 0f == zAxis) {
				// Rotation about the X axis.
				output[offset++] = 1f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = cos;
				output[offset++] = sin;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = -sin;
				output[offset++] = cos;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 1f;
			} else if (0f == xAxis && 1f == yAxis && 0f == zAxis) {
				// Rotation about the Y axis.
				output[offset++] = cos;
				output[offset++] = 0f;
				output[offset++] = -sin;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 1f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = sin;
				output[offset++] = 0f;
				output[offset++] = cos;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 1f;
			} else if (0f == xAxis && 0f == yAxis && 1f == zAxis) {
				// Rotation about the Z axis.
				output[offset++] = cos;
				output[offset++] = sin;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = -sin;
				output[offset++] = cos;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 1f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 1f;
			} else {
				// Compute a bunch of elements that appear more than once in the rotation matrix.
				float oneMinusCos = 1f - cos;
				float xy = xAxis * yAxis * oneMinusCos;
				float xz = xAxis * zAxis * oneMinusCos;
				float yy = yAxis * yAxis * oneMinusCos;
				float yz = yAxis * zAxis * oneMinusCos;
				float zz = zAxis * zAxis * oneMinusCos;
				float xSin = xAxis * sin;
				float ySin = yAxis * sin;
				float zSin = zAxis * sin;
				
				output[offset++] = (xAxis * xAxis * oneMinusCos) + cos;
				output[offset++] = xy + zSin;
				output[offset++] = xz - ySin;
				output[offset++] = 0f;
				output[offset++] = xy - zSin;
				output[offset++] = yy + cos;
				output[offset++] = yz + xSin;
				output[offset++] = 0f;
				output[offset++] = xz + ySin;
				output[offset++] = yz - xSin;
				output[offset++] = zz + cos;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 0f;
				output[offset++] = 1f;
			}
		}
		return false;
	}
	
	/**
	 * Scales the render coordinate system.
	 */
	@Nonnull
	public TransformBuilder scale(float x, float y, float z) {
		state.add(MatrixType.SCALE);
		state.params[state.paramCount++] = x;
		state.params[state.paramCount++] = y;
		state.params[state.paramCount++] = z;
		// Scaling keeps the axes aligned, so only the identity flag can change.
		if (x != 1f || y != 1f || z != 1f) {
			identity = false;
		}
		return this;
	}
	
	/**
	 * Scales the render coordinate system in 2D space (z scale is assumed to be 1).
	 */
	@Nonnull
	public TransformBuilder scale(float x, float y) {
		state.add(MatrixType.SCALE);
		state.params[state.paramCount++] = x;
		state.params[state.paramCount++] = y;
		state.params[state.paramCount++] = 1f;
		
		if (x != 1f || y != 1f) {
			identity = false;
		}
		return this;
	}
	
	/**
	 * Translates the render coordinate system.
	 */
	@Nonnull
	public TransformBuilder translate(float x, float y, float z) {
		state.add(MatrixType.TRANSLATE);
		state.params[state.paramCount++] = x;
		state.params[state.paramCount++] = y;
		state.params[state.paramCount++] = z;
		// Translation keeps the axes aligned, so only the identity flag can change.
		if (x != 0f || y != 0f || z != 0f) {
			identity = false;
		}
		return this;
	}
	
	/**
	 * Translates the render coordinate system in 2D space (z translate is assumed to be 0).
	 */
	@Nonnull
	public TransformBuilder translate(float x, float y) {
		state.add(MatrixType.TRANSLATE);
		state.params[state.paramCount++] = x;
		state.params[state.paramCount++] = y;
		state.params[state.paramCount++] = 0f;
		if (x != 0f || y != 0f) {
			identity = false;
		}
		return this;
	}
	
	/**
	 * Applies a 4x4 matrix transform.
	 */
	@Nonnull
	public TransformBuilder transform(
			float v11, float v12, float v13, float v14,
			float v21, float v22, float v23, float v24,
			float v31, float v32, float v33, float v34,
			float v41, float v42, float v43, float v44) {
		state.add(MatrixType.MATRIX);
		
		state.params[state.paramCount++] = v11;
		state.params[state.paramCount++] = v12;
		state.params[state.paramCount++] = v13;
		state.params[state.paramCount++] = v14;
		state.params[state.paramCount++] = v21;
		state.params[state.paramCount++] = v22;
		state.params[state.paramCount++] = v23;
		state.params[state.paramCount++] = v24;
		state.params[state.paramCount++] = v31;
		state.params[state.paramCount++] = v32;
		state.params[state.paramCount++] = v33;
		state.params[state.paramCount++] = v34;
		state.params[state.paramCount++] = v41;
		state.params[state.paramCount++] = v42;
		state.params[state.paramCount++] = v43;
		state.params[state.paramCount++] = v44;
		
		// Any entry off the identity pattern clears the flag.
		if (identity && (
				v11 != 1f || v12 != 0f || v13 != 0f || v14 != 0f||
				v21 != 0f || v22 != 1f || v23 != 0f || v24 != 0f||
				v31 != 0f || v32 != 0f || v33 != 1f || v34 != 0f||
				v41 != 0f || v42 != 0f || v43 != 0f || v44 != 1f)) {
			identity = false;
		}
		
		// Only the diagonal and the last four entries may be non-zero for the result to stay
		// affine. Every other entry mixes axes.
		if (affine && (v12 != 0f || v13 != 0f || v14 != 0f|| v21 != 0f || v23 != 0f || v24 != 0f|| v31 != 0f || v32 != 0f || v34 != 0f)) {
			affine = false;
		}
		return this;
	}
	
	/**
	 * Applies the transform of another transform builder.
	 */
	@Nonnull
	public TransformBuilder transform(TransformBuilder builder) {
		// An identity chain adds nothing. Otherwise the flags are combined by AND, so one rotation
		// or shear in the other builder clears them here too.
		if (!builder.state.isIdentity()) {
			this.state.addAll(builder.state.operations, builder.state.count, builder.state.params, builder.state.paramCount);
			identity &= builder.identity;
			affine &= builder.affine;
		}
		return this;
	}
	
	/**
	 * Applies the operations of a {@link Transform}.
	 */
	@Nonnull
	public TransformBuilder transform(Transform transform) {
		// Copies the Transform's operations and parameters into the builder.
		if (transform != Transform.IDENTITY) {
			// This is a reference check against the shared constant. An identity Transform that is
			// a separate object is still copied.
			this.state.addAll(transform.primitiveTypes, transform.primitiveTypes.length, transform.primitiveParameters, transform.primitiveParameters.length);
			identity &= transform.identity;
			affine &= transform.aligned;
		}
		return this;
	}
	
	/**
	 * Resets builder state - the builder becomes an identity matrix.
	 */
	@Nonnull
	public TransformBuilder reset() {
		// The flags must be reset together with the chain, or a reused builder would keep stale
		// flags.
		state.replaceWith(MatrixType.IDENTITY);
		identity = true;
		affine = true;
		return this;
	}
	
	/**
	 * Builds an immutable transform.
	 */
	@Nonnull
	public Transform build() {
		// Returning the shared constant for an identity chain lets callers compare by reference.
		// The choice depends on the chain, not on the identity flag.
		return state.isIdentity() ? Transform.IDENTITY :
				new Transform(state.toArray(new MatrixType[state.count]), state.getParams(), identity, affine);
	}
	
	/**
	 * Only the chain is hashed. The flags are derived from the recorded operations, which keeps
	 * this consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + state.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TransformBuilder other = (TransformBuilder)obj;
		if (!state.equals(other.state))
			return false;
		return true;
	}
	
}
