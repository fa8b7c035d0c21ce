/*
 * Describes a chain of color filter steps as parallel arrays of step types and parameters, and
 * lazily folds the chain into one affine color matrix. Each step except IDENTITY consumes one
 * parameter, in order. computeMatrix walks the steps once, caches sixteen coefficients in fields
 * and sets matrixComputed. getAdapter is the way out: a ColorMatrix request triggers that
 * computation and copies the cache into a matrix from ColorMatrix.obtain(), while a RenderAdapter
 * request yields one shared FilterAdapter. The static factories build single-step filters and flag
 * them identity when the parameter is that step's neutral value.
 */
package appfront.math;

import appfront.runtime.AdaptableObject;

import com.lanrotro.appfront.ArrayUtils;
import com.lanrotro.appfront.ColorFilterType;
import com.lanrotro.appfront.ColorMatrix;
import com.lanrotro.appfront.RenderAdapter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Filter extends AdaptableObject {
	/**
	 * Holds the inverse of the class's desired assertion status, so the parameter-count check at
	 * the end of computeMatrix runs only when assertions are enabled for Filter.
	 */
	static final boolean assertionsOff = !Filter.class.desiredAssertionStatus();
	
	/**
	 * Shared no-op filter: a single IDENTITY step with no parameters, flagged identity so
	 * getAdapter never computes its matrix; toString gives "identity()".
	 */
	@Nonnull public static final Filter IDENTITY =
			new Filter(new ColorFilterType[]
							{ColorFilterType.IDENTITY}, new float[0], true);

	/**
	 * Each factory's one-element type array is shared by every filter it creates, because the
	 * constructor stores the array without copying; these arrays must therefore never be modified.
	 */
	@Nonnull private static final ColorFilterType[] grayscaleTypes =
			new ColorFilterType[] {ColorFilterType.GRAYSCALE};

	@Nonnull private static final ColorFilterType[] sepiaTypes =
			new ColorFilterType[] {ColorFilterType.SEPIA};

	@Nonnull private static final ColorFilterType[] saturateTypes =
			new ColorFilterType[] {ColorFilterType.SATURATE};

	@Nonnull private static final ColorFilterType[] hueRotateTypes =
			new ColorFilterType[] {ColorFilterType.HUE_ROTATE};

	@Nonnull private static final ColorFilterType[] invertTypes =
			new ColorFilterType[] {ColorFilterType.INVERT};

	@Nonnull private static final ColorFilterType[] brightnessTypes =
			new ColorFilterType[] {ColorFilterType.BRIGHTNESS};

	@Nonnull private static final ColorFilterType[] contrastTypes =
			new ColorFilterType[] {ColorFilterType.CONTRAST};

	/**
	 * One instance is handed out for every RenderAdapter request, whatever the filter.
	 */
	@Nonnull private static final RenderAdapter adapter = new FilterAdapter();
	
	/**
	 * Cached 3x4 linear block of the composed matrix, valid only once matrixComputed is true;
	 * getAdapter copies each mXY to the ColorMatrix field of the same name.
	 */
	float m00;
	float m01;
	float m02;
	float m03;
	float m10;
	float m11;
	float m12;
	float m13;
	float m20;
	float m21;
	float m22;
	float m23;
	/**
	 * Cached offsets, copied to ColorMatrix m30 through m33. m03, m13 and m23 start at zero and
	 * every step keeps them at zero, so offsetA stays 1.
	 */
	float offsetR;
	float offsetG;
	float offsetB;
	float offsetA;
	/**
	 * Set by computeMatrix after the cache fields are written; once true, the steps are never
	 * re-evaluated, so types and parameters must not change after the first computation.
	 */
	boolean matrixComputed;
	
	/**
	 * Step kinds in application order; computeMatrix reads entry 0 to seed the matrix, so the
	 * array must hold at least one entry.
	 */
	@Nonnull final ColorFilterType[] types;
	/**
	 * One value per non-IDENTITY step, in the same order as types; the IDENTITY instance has none.
	 */
	@Nonnull final float[] parameters;
	
	/**
	 * True when the filter is known to change nothing; getAdapter then skips computeMatrix
	 * entirely. It takes no part in equals or hashCode.
	 */
	final boolean identity;
	
	/**
	 * Stores both arrays by reference. Callers must keep parameters.length equal to the number of
	 * non-IDENTITY entries in types, which computeMatrix checks only under assertions.
	 */
	Filter(@Nonnull ColorFilterType[] primitiveTypes,
			@Nonnull float[] primitiveParameters, boolean identity) {
		this.types = primitiveTypes;
		this.parameters = primitiveParameters;
		this.identity = identity;
	}
	
	/**
	 * Returns a view of this filter chosen by the requested class: ColorMatrix gets an obtained
	 * matrix filled from the cache, RenderAdapter gets the shared adapter, and any other class,
	 * including null, yields null.
	 */
	@Override @Nullable public <T> T getAdapter(@Nullable Class<T> adapter) {
		if (adapter == ColorMatrix.class) {
			ColorMatrix colorMatrix = com.lanrotro.appfront.ColorMatrix.obtain();
			// Identity filters return the ColorMatrix exactly as obtain() supplied it, with no
			// coefficients written and isAffine untouched.
			if (!this.identity) {
				computeMatrix();
				colorMatrix.m00 = this.m00;
				colorMatrix.m01 = this.m01;
				colorMatrix.m02 = this.m02;
				colorMatrix.m03 = this.m03;
				colorMatrix.m10 = this.m10;
				colorMatrix.m11 = this.m11;
				colorMatrix.m12 = this.m12;
				colorMatrix.m13 = this.m13;
				colorMatrix.m20 = this.m20;
				colorMatrix.m21 = this.m21;
				colorMatrix.m22 = this.m22;
				colorMatrix.m23 = this.m23;
				// The four offsets land in m30 to m33, beside the 3x4 block.
				colorMatrix.m30 = this.offsetR;
				colorMatrix.m31 = this.offsetG;
				colorMatrix.m32 = this.offsetB;
				colorMatrix.m33 = this.offsetA;
				colorMatrix.isAffine = true;
			}
			//noinspection unchecked
			return (T) colorMatrix;
		} else if (adapter == RenderAdapter.class) {
			//noinspection unchecked
			return (T) Filter.adapter;
		}
		return null;
	}
	
	public boolean isIdentity() {
		return identity;
	}
	
	/**
	 * Combines the type and parameter hashes so that filters equal under equals hash alike;
	 * identity and the cached matrix are left out, matching equals.
	 */
	@Override public int hashCode() {
		int hash = 31 + ArrayUtils.hashObjects(this.types, this.types.length);
		hash = 31 * hash + ArrayUtils.hashFloats(
				this.parameters, this.parameters.length);
		return hash;
	}
	
	/**
	 * Two filters are equal when they are the same class with the same step types and the same
	 * parameters element by element. Lengths are compared first, so the prefix comparisons then
	 * cover the whole arrays.
	 */
	@Override public boolean equals(Object o) {
		boolean result = true;
		if (this != o) {
			if (o == null) {
				result = false;
			} else if (getClass() != o.getClass()) {
				result = false;
			} else {
				Filter other = (Filter) o;
				int tTypeCount = this.types.length;
				int oTypeCount = other.types.length;
				if (tTypeCount != oTypeCount) {
					result = false;
				} else {
					int tParametersCount = this.parameters.length;
					int oParametersCount = other.parameters.length;
					if (tParametersCount != oParametersCount) {
						result = false;
					} else {
						if (!ArrayUtils.objectPrefixEquals(
								this.types, other.types,
								this.types.length)) {
							result = false;
						} else if (!ArrayUtils.floatPrefixEquals(
								this.parameters, other.parameters,
								this.parameters.length)) {
							result = false;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Renders the steps space-separated in order; for example, a grayscale 0.5 step followed by a
	 * hue-rotate 90 step gives "grayscale(0.5) hue-rotate(90.0)".
	 */
	@Override public String toString() {
		StringBuilder sb = new StringBuilder();
		ColorFilterType[] tTypes = this.types;
		int tTypeLen = this.types.length;
		float[] tParameters = this.parameters;
		// argIndex advances only past consumed parameters, so it stays aligned with types even
		// when IDENTITY steps, which take none, are interleaved.
		int argIndex = 0;
		for (int i = 0; i < tTypeLen; ++i) {
			if (i > 0) {
				sb.append(" ");
			}
			switch (tTypes[i]) {
				case IDENTITY: {
					sb.append("identity()");
					break;
				}
				case GRAYSCALE: {
					sb.append("grayscale(").append(
							tParameters[argIndex + 0]).append(")");
					argIndex += 1;
					break;
				}
				case SEPIA: {
					sb.append("sepia(").append(
							tParameters[argIndex + 0]).append(")");
					argIndex += 1;
					break;
				}
				case SATURATE: {
					sb.append("saturate(").append(
							tParameters[argIndex + 0]).append(")");
					argIndex += 1;
					break;
				}
				case HUE_ROTATE: {
					sb.append("hue-rotate(").append(
							tParameters[argIndex + 0]).append(")");
					argIndex += 1;
					break;
				}
				case INVERT: {
					sb.append("invert(").append(
							tParameters[argIndex + 0]).append(")");
					argIndex += 1;
					break;
				}
				case BRIGHTNESS: {
					sb.append("brightness(").append(
							tParameters[argIndex + 0]).append(")");
					argIndex += 1;
					break;
				}
				case CONTRAST: {
					sb.append("contrast(").append(
							tParameters[argIndex + 0]).append(")");
					argIndex += 1;
					break;
				}
				// Any type outside the eight handled kinds throws IllegalStateException.
				default: {
					throw new IllegalStateException();
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds the composed matrix once: the first step writes the coefficients directly, then each
	 * later step is folded into the running values, with pi tracking the next unread parameter.
	 * All work happens in locals that are copied into the fields only at the end.
	 */
	void computeMatrix() {
		if (!matrixComputed) {
			ColorFilterType[] tTypes = this.types;
			int tTypeLength = this.types.length;
			float[] tParameters = this.parameters;
			float m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22,
					m23, offsetR, offsetG, offsetB, offsetA;
			int pi;
			// The first step seeds the matrix. Unlike the later loop, these cases have no
			// neutral-value shortcut, and a HUE_ROTATE angle is used without clamping.
			switch (tTypes[0]) {
				// Plain identity consumes no parameter, so pi stays 0.
				case IDENTITY: {
					m00 = 1.0f;
					m01 = 0.0f;
					m02 = 0.0f;
					m03 = 0.0f;
					m10 = 0.0f;
					m11 = 1.0f;
					m12 = 0.0f;
					m13 = 0.0f;
					m20 = 0.0f;
					m21 = 0.0f;
					m22 = 1.0f;
					m23 = 0.0f;
					offsetR = 0.0f;
					offsetG = 0.0f;
					offsetB = 0.0f;
					pi = 0;
					break;
				}
				case GRAYSCALE: {
					// The proportion is clamped to [0, 1] and flipped, so t is 1 for none and 0
					// for full. Proportion 1 (t = 0) makes m00, m01 and m02 all 0.2126, the m1x
					// entries 0.7152 and the m2x entries 0.0722; proportion 0 (t = 1) gives 1 on
					// the diagonal and 0 elsewhere.
					float t = 1.0f - Math.max(0.0f, Math.min(
							1.0f, tParameters[0]));
					m00 = (float) (0.7874 * t + 0.2126);
					m01 = (float) (-0.2126 * t + 0.2126);
					m02 = (float) (-0.2126 * t + 0.2126);
					m03 = 0.0f;
					m10 = (float) (-0.7152 * t + 0.7152);
					m11 = (float) (0.2848 * t + 0.7152);
					m12 = (float) (-0.7152 * t + 0.7152);
					m13 = 0.0f;
					m20 = (float) (-0.0722 * t + 0.0722);
					m21 = (float) (-0.0722 * t + 0.0722);
					m22 = (float) (0.9278 * t + 0.0722);
					m23 = 0.0f;
					offsetR = 0.0f;
					offsetG = 0.0f;
					offsetB = 0.0f;
					pi = 1;
					break;
				}
				case SEPIA: {
					// Uses the same clamp and flip as grayscale. At proportion 1, t = 0 leaves
					// only the constant terms, such as m00 = 0.393 and m22 = 0.131; at proportion
					// 0 the matrix is identity.
					float t = 1.0f - Math.max(0.0f, Math.min(
							1.0f, tParameters[0]));
					m00 = (float) (0.607 * t + 0.393);
					m01 = (float) (-0.349 * t + 0.349);
					m02 = (float) (-0.272 * t + 0.272);
					m03 = 0.0f;
					m10 = (float) (-0.769 * t + 0.769);
					m11 = (float) (0.314 * t + 0.686);
					m12 = (float) (-0.534 * t + 0.534);
					m13 = 0.0f;
					m20 = (float) (-0.189 * t + 0.189);
					m21 = (float) (-0.168 * t + 0.168);
					m22 = (float) (0.869 * t + 0.131);
					m23 = 0.0f;
					offsetR = 0.0f;
					offsetG = 0.0f;
					offsetB = 0.0f;
					pi = 1;
					break;
				}
				case SATURATE: {
					// Only negative values are clamped, so t above 1 is kept. t = 1 gives
					// identity; t = 0 gives m00 = m01 = m02 = 0.213, the m1x entries 0.715 and the
					// m2x entries 0.072.
					float t = Math.max(0.0f, tParameters[0]);
					float ninv = (float) (0.213 - 0.213 * t);
					float ning = (float) (0.715 - 0.715 * t);
					float ninb = (float) (0.072 - 0.072 * t);
					float n00 = (float) (0.213 + 0.787 * t);
					float n01 = ninv;
					float n02 = ninv;
					float n03 = 0.0f;
					float n10 = ning;
					float n11 = (float) (0.715 + 0.285 * t);
					float n12 = ning;
					float n13 = 0.0f;
					float n20 = ninb;
					float n21 = ninb;
					float n22 = (float) (0.072 + 0.928 * t);
					m00 = n00;
					m01 = n01;
					m02 = n02;
					m03 = n03;
					m10 = n10;
					m11 = n11;
					m12 = n12;
					m13 = n13;
					m20 = n20;
					m21 = n21;
					m22 = n22;
					m23 = 0.0f;
					offsetR = 0.0f;
					offsetG = 0.0f;
					offsetB = 0.0f;
					pi = 1;
					break;
				}
				case HUE_ROTATE: {
					// The angle is in degrees. At 0, cos = 1 and sin = 0 give identity; at 180 the
					// diagonal becomes m00 = -0.574, m11 = 0.43 and m22 = -0.856.
					double cosv = Math.cos(Math.toRadians(tParameters[0]));
					double sinv = Math.sin(Math.toRadians(tParameters[0]));
					float n00 = (float) (0.213 + 0.787 * cosv - 0.213 * sinv);
					float n01 = (float) (0.213 - 0.213 * cosv + 0.143 * sinv);
					float n02 = (float) (0.213 - 0.213 * cosv - 0.787 * sinv);
					float n03 = 0.0f;
					float n10 = (float) (0.715 - 0.715 * cosv - 0.715 * sinv);
					float n11 = (float) (0.715 + 0.285 * cosv + 0.140 * sinv);
					float n12 = (float) (0.715 - 0.715 * cosv + 0.715 * sinv);
					float n13 = 0.0f;
					float n20 = (float) (0.072 - 0.072 * cosv + 0.928 * sinv);
					float n21 = (float) (0.072 - 0.072 * cosv - 0.283 * sinv);
					float n22 = (float) (0.072 + 0.928 * cosv + 0.072 * sinv);
					m00 = n00;
					m01 = n01;
					m02 = n02;
					m03 = n03;
					m10 = n10;
					m11 = n11;
					m12 = n12;
					m13 = n13;
					m20 = n20;
					m21 = n21;
					m22 = n22;
					m23 = 0.0f;
					offsetR = 0.0f;
					offsetG = 0.0f;
					offsetB = 0.0f;
					pi = 1;
					break;
				}
				case INVERT: {
					// Clamped to [0, 1]; the diagonal is 1 - 2t and each offset is t. So t = 1
					// gives diagonal -1 with offsets 1, t = 0.5 gives diagonal 0 with offsets 0.5,
					// and t = 0 is identity.
					float t = Math.max(0.0f, Math.min(1.0f, tParameters[0]));
					float bias = t;
					float scale = 1.0f - 2.0f * bias;
					m00 = scale;
					m01 = 0.0f;
					m02 = 0.0f;
					m03 = 0.0f;
					m10 = 0.0f;
					m11 = scale;
					m12 = 0.0f;
					m13 = 0.0f;
					m20 = 0.0f;
					m21 = 0.0f;
					m22 = scale;
					m23 = 0.0f;
					offsetR = bias;
					offsetG = bias;
					offsetB = bias;
					pi = 1;
					break;
				}
				case BRIGHTNESS: {
					// Only negative slopes are clamped; the diagonal becomes the slope and the
					// offsets stay zero, so a slope of 2 gives m00 = m11 = m22 = 2.
					float t = Math.max(0.0f, tParameters[0]);
					m03 = 0.0f;
					m13 = 0.0f;
					m23 = 0.0f;
					m00 = t;
					m01 = 0.0f;
					m02 = 0.0f;
					m10 = 0.0f;
					m11 = t;
					m12 = 0.0f;
					m20 = 0.0f;
					m21 = 0.0f;
					m22 = t;
					offsetR = 0.0f;
					offsetG = 0.0f;
					offsetB = 0.0f;
					pi = 1;
					break;
				}
				case CONTRAST: {
					// Scale t with bias 0.5 - 0.5t keeps the value 0.5 fixed: for t = 2 the
					// diagonal is 2 and the offsets are -0.5, and 0.5 * 2 - 0.5 = 0.5.
					float t = Math.max(0.0f, tParameters[0]);
					float bias = (float) ((-0.5 * t) + 0.5);
					float scale = t;
					m00 = scale;
					m01 = 0.0f;
					m02 = 0.0f;
					m03 = 0.0f;
					m10 = 0.0f;
					m11 = scale;
					m12 = 0.0f;
					m13 = 0.0f;
					m20 = 0.0f;
					m21 = 0.0f;
					m22 = scale;
					m23 = 0.0f;
					offsetR = bias;
					offsetG = bias;
					offsetB = bias;
					pi = 1;
					break;
				}
				default: {
					throw new IllegalStateException();
				}
			}
			// The offset column carries the homogeneous coordinate
			offsetA = 1.0f;
			float n00, n01, n02, n10, n11, n12, n20, n21, n22;
			// Folds each later step into the running matrix. Every branch advances pi by one even
			// when its step is skipped as neutral, so later steps still read their own parameter.
			for (int i = 1; i < tTypeLength; ++i) {
				switch (tTypes[i]) {
					// IDENTITY changes nothing and, unlike every other kind, reads no parameter.
					case IDENTITY: {
						continue;
					}
					case CONTRAST: {
						// Adds bias times (m00 + m10 + m20) to offsetR, and likewise for G, B and
						// A, then scales the 3x4 block by t; the offsets themselves are not
						// scaled. t = 1 is skipped because the bias would be 0 and the scale 1.
						float t = Math.max(0.0f, tParameters[pi + 0]);
						float bias = (float) (-0.5 * t + 0.5);
						if (t != 1.0f) {
							offsetR += m00 * bias + m10 * bias + m20 * bias;
							offsetG += m01 * bias + m11 * bias + m21 * bias;
							offsetB += m02 * bias + m12 * bias + m22 * bias;
							offsetA += m03 * bias + m13 * bias + m23 * bias;
							m00 *= t;
							m10 *= t;
							m20 *= t;
							m01 *= t;
							m11 *= t;
							m21 *= t;
							m02 *= t;
							m12 *= t;
							m22 *= t;
							m03 *= t;
							m13 *= t;
							m23 *= t;
						}
						pi += 1;
						break;
					}
					case BRIGHTNESS: {
						// Only the 3x4 block is scaled, so offsets from earlier contrast or invert
						// steps keep their values. Slope 1 is skipped.
						float t = Math.max(0.0f, tParameters[pi + 0]);
						if (t != 1.0f) {
							m00 *= t;
							m10 *= t;
							m20 *= t;
							m01 *= t;
							m11 *= t;
							m21 *= t;
							m02 *= t;
							m12 *= t;
							m22 *= t;
							m03 *= t;
							m13 *= t;
							m23 *= t;
						}
						pi += 1;
						break;
					}
					case INVERT: {
						// Follows the same pattern as contrast, with bias t and scale 1 - 2t, and
						// is skipped at t = 0. For t = 1 after an identity start, the offsets
						// become 1 and the diagonal -1, matching a first-step invert.
						float t = Math.max(0.0f, Math.min(
								1.0f, tParameters[pi + 0]));
						float bias = t;
						float scale = 1.0f - 2.0f * bias;
						if (t != 0.0f) {
							offsetR += m00 * bias + m10 * bias + m20 * bias;
							offsetG += m01 * bias + m11 * bias + m21 * bias;
							offsetB += m02 * bias + m12 * bias + m22 * bias;
							offsetA += m03 * bias + m13 * bias + m23 * bias;
							m00 *= scale;
							m10 *= scale;
							m20 *= scale;
							m01 *= scale;
							m11 *= scale;
							m21 *= scale;
							m02 *= scale;
							m12 *= scale;
							m22 *= scale;
							m03 *= scale;
							m13 *= scale;
							m23 *= scale;
						}
						pi += 1;
						break;
					}
					case HUE_ROTATE: {
						// The angle is not clamped, and only exactly 0 is skipped; 360 still runs
						// the multiply and gives identity up to rounding.
						float t = tParameters[pi + 0];
						if (t != 0.0f) {
							double cosv = Math.cos(Math.toRadians(t));
							double sinv = Math.sin(Math.toRadians(t));
							n00 = (float) (0.213 + 0.787 * cosv - 0.213 * sinv);
							n01 = (float) (0.213 - 0.213 * cosv + 0.143 * sinv);
							n02 = (float) (0.213 - 0.213 * cosv - 0.787 * sinv);
							n10 = (float) (0.715 - 0.715 * cosv - 0.715 * sinv);
							n11 = (float) (0.715 + 0.285 * cosv + 0.140 * sinv);
							n12 = (float) (0.715 - 0.715 * cosv + 0.715 * sinv);
							n20 = (float) (0.072 - 0.072 * cosv + 0.928 * sinv);
							n21 = (float) (0.072 - 0.072 * cosv - 0.283 * sinv);
							n22 = (float) (0.072 + 0.928 * cosv + 0.072 * sinv);
							// The old coefficients are saved first because each new entry reads
							// three of them, which would otherwise already be overwritten.
							float tm00 = m00;
							float tm10 = m10;
							float tm20 = m20;
							float tm01 = m01;
							float tm11 = m11;
							float tm21 = m21;
							float tm02 = m02;
							float tm12 = m12;
							float tm22 = m22;
							float tm03 = m03;
							float tm13 = m13;
							float tm23 = m23;
							// Column-major multiply...
							m00 = tm00 * n00 + tm10 * n01 + tm20 * n02;
							m01 = tm01 * n00 + tm11 * n01 + tm21 * n02;
							m02 = tm02 * n00 + tm12 * n01 + tm22 * n02;
							m03 = tm03 * n00 + tm13 * n01 + tm23 * n02;
							m10 = tm00 * n10 + tm10 * n11 + tm20 * n12;
							m11 = tm01 * n10 + tm11 * n11 + tm21 * n12;
							m12 = tm02 * n10 + tm12 * n11 + tm22 * n12;
							m13 = tm03 * n10 + tm13 * n11 + tm23 * n12;
							m20 = tm00 * n20 + tm10 * n21 + tm20 * n22;
							m21 = tm01 * n20 + tm11 * n21 + tm21 * n22;
							m22 = tm02 * n20 + tm12 * n21 + tm22 * n22;
							m23 = tm03 * n20 + tm13 * n21 + tm23 * n22;
						}
						pi += 1;
						break;
					}
					case SATURATE: {
						// Skipped at t = 1, where the saturate matrix is identity.
						float t = Math.max(0.0f, tParameters[pi + 0]);
						if (t != 1.0f) {
							n00 = (float) (0.213 + 0.787 * t);
							n01 = (float) (0.213 - 0.213 * t);
							n10 = (float) (0.715 - 0.715 * t);
							n11 = (float) (0.715 + 0.285 * t);
							n20 = (float) (0.072 - 0.072 * t);
							n22 = (float) (0.072 + 0.928 * t);
							// n02 equals n01, n12 equals n10 and n21 equals n20,
							// so those coefficients are factored out
							float nm00 = m00 * n00 + (m10 + m20) * n01;
							float nm01 = m01 * n00 + (m11 + m21) * n01;
							float nm02 = m02 * n00 + (m12 + m22) * n01;
							float nm03 = m03 * n00 + (m13 + m23) * n01;
							float nm10 = m10 * n11 + (m00 + m20) * n10;
							float nm11 = m11 * n11 + (m01 + m21) * n10;
							float nm12 = m12 * n11 + (m02 + m22) * n10;
							float nm13 = m13 * n11 + (m03 + m23) * n10;
							// The new m0x and m1x values wait in temporaries and are assigned
							// last, because these m2x updates still need the old m0x and m1x
							// values.
							m20 = m20 * n22 + (m00 + m10) * n20;
							m21 = m21 * n22 + (m01 + m11) * n20;
							m22 = m22 * n22 + (m02 + m12) * n20;
							m23 = m23 * n22 + (m03 + m13) * n20;
							m00 = nm00;
							m01 = nm01;
							m02 = nm02;
							m03 = nm03;
							m10 = nm10;
							m11 = nm11;
							m12 = nm12;
							m13 = nm13;
						}
						pi += 1;
						break;
					}
					case GRAYSCALE: {
						// t is 1 when the clamped proportion is 0, and that neutral case is
						// skipped. Otherwise the step reuses the factored multiply from saturate
						// with the grayscale weights.
						float t = 1.0f - Math.max(0.0f, Math.min(
								1.0f, tParameters[pi + 0]));
						if (t != 1.0f) {
							n00 = (float) (0.7874 * t + 0.2126);
							n01 = (float) (-0.2126 * t + 0.2126);
							n10 = (float) (-0.7152 * t + 0.7152);
							n11 = (float) (0.2848 * t + 0.7152);
							n20 = (float) (-0.0722 * t + 0.0722);
							n22 = (float) (0.9278 * t + 0.0722);
							// n02 equals n01, n12 equals n10 and n21 equals n20,
							// so those coefficients are factored out
							float nm00 = m00 * n00 + (m10 + m20) * n01;
							float nm01 = m01 * n00 + (m11 + m21) * n01;
							float nm02 = m02 * n00 + (m12 + m22) * n01;
							float nm03 = m03 * n00 + (m13 + m23) * n01;
							float nm10 = m10 * n11 + (m00 + m20) * n10;
							float nm11 = m11 * n11 + (m01 + m21) * n10;
							float nm12 = m12 * n11 + (m02 + m22) * n10;
							float nm13 = m13 * n11 + (m03 + m23) * n10;
							m20 = m20 * n22 + (m00 + m10) * n20;
							m21 = m21 * n22 + (m01 + m11) * n20;
							m22 = m22 * n22 + (m02 + m12) * n20;
							m23 = m23 * n22 + (m03 + m13) * n20;
							m00 = nm00;
							m01 = nm01;
							m02 = nm02;
							m03 = nm03;
							m10 = nm10;
							m11 = nm11;
							m12 = nm12;
							m13 = nm13;
						}
						pi += 1;
						break;
					}
					case SEPIA: {
						// Sepia's matrix has no repeated coefficients, so it needs the full
						// multiply with saved copies, as hue-rotate does; proportion 0 (t = 1) is
						// skipped.
						float t = 1.0f - Math.max(0.0f, Math.min(
								1.0f, tParameters[pi + 0]));
						if (t != 1.0f) {
							n00 = (float) (0.607 * t + 0.393);
							n01 = (float) (-0.349 * t + 0.349);
							n02 = (float) (-0.272 * t + 0.272);
							n10 = (float) (-0.769 * t + 0.769);
							n11 = (float) (0.314 * t + 0.686);
							n12 = (float) (-0.534 * t + 0.534);
							n20 = (float) (-0.189 * t + 0.189);
							n21 = (float) (-0.168 * t + 0.168);
							n22 = (float) (0.869 * t + 0.131);
							float tm00 = m00;
							float tm10 = m10;
							float tm20 = m20;
							float tm01 = m01;
							float tm11 = m11;
							float tm21 = m21;
							float tm02 = m02;
							float tm12 = m12;
							float tm22 = m22;
							float tm03 = m03;
							float tm13 = m13;
							float tm23 = m23;
							// Column-major multiply...
							m00 = tm00 * n00 + tm10 * n01 + tm20 * n02;
							m01 = tm01 * n00 + tm11 * n01 + tm21 * n02;
							m02 = tm02 * n00 + tm12 * n01 + tm22 * n02;
							m03 = tm03 * n00 + tm13 * n01 + tm23 * n02;
							m10 = tm00 * n10 + tm10 * n11 + tm20 * n12;
							m11 = tm01 * n10 + tm11 * n11 + tm21 * n12;
							m12 = tm02 * n10 + tm12 * n11 + tm22 * n12;
							m13 = tm03 * n10 + tm13 * n11 + tm23 * n12;
							m20 = tm00 * n20 + tm10 * n21 + tm20 * n22;
							m21 = tm01 * n20 + tm11 * n21 + tm21 * n22;
							m22 = tm02 * n20 + tm12 * n21 + tm22 * n22;
							m23 = tm03 * n20 + tm13 * n21 + tm23 * n22;
						}
						pi += 1;
						break;
					}
					default: {
						throw new IllegalStateException();
					}
				}
			}
			// Checks that every parameter was consumed exactly once; for example, types {SEPIA,
			// IDENTITY, CONTRAST} must come with two parameters.
			if (!assertionsOff && (pi != this.parameters.length)) {
				throw new AssertionError();
			}
			// The fields are written only after the whole chain has been evaluated, so an
			// exception above leaves matrixComputed false.
			this.m00 = m00;
			this.m01 = m01;
			this.m02 = m02;
			this.m03 = m03;
			this.m10 = m10;
			this.m11 = m11;
			this.m12 = m12;
			this.m13 = m13;
			this.m20 = m20;
			this.m21 = m21;
			this.m22 = m22;
			this.m23 = m23;
			this.offsetR = offsetR;
			this.offsetG = offsetG;
			this.offsetB = offsetB;
			this.offsetA = offsetA;
			matrixComputed = true;
		}
	}
	
	/**
	 * Only an exact proportion of 0 is flagged identity. Other values, including negative ones
	 * that computeMatrix clamps to 0, still compute a matrix.
	 */
	@Nonnull public static Filter createGrayscale(float proportion) {
		return new Filter(grayscaleTypes,
				new float[] {proportion}, proportion == 0);
	}
	
	/**
	 * Proportion 0 is flagged identity, since a clamped sepia proportion of 0 yields the identity
	 * matrix.
	 */
	@Nonnull public static Filter createSepia(float proportion) {
		return new Filter(sepiaTypes, new float[] {proportion},
				proportion == 0);
	}
	
	/**
	 * Neutral at 1, where the saturate matrix is identity.
	 */
	@Nonnull public static Filter createSaturate(float proportion) {
		return new Filter(saturateTypes, new float[] {proportion},
				proportion == 1);
	}
	
	/**
	 * Only exactly 0 degrees is flagged identity; 360 still computes a matrix.
	 */
	@Nonnull public static Filter createHueRotate(float degrees) {
		return new Filter(hueRotateTypes, new float[] {degrees},
				degrees == 0);
	}

	/**
	 * Neutral at 0, where the scale is 1 and the offsets are 0.
	 */
	@Nonnull public static Filter createInvert(float proportion) {
		return new Filter(invertTypes, new float[] {proportion},
				proportion == 0.0f);
	}

	/**
	 * A slope of 1 leaves the diagonal at 1, so it is flagged identity.
	 */
	@Nonnull public static Filter createBrightness(float slope) {
		return new Filter(brightnessTypes, new float[] {slope},
				slope == 1.0f);
	}

	/**
	 * A slope of 1 gives scale 1 and bias 0, so it is flagged identity.
	 */
	@Nonnull public static Filter createContrast(float slope) {
		return new Filter(contrastTypes, new float[] {slope},
				slope == 1.0f);
	}
}
