/*
 * Lets the render layer read a Transform through the RenderAdapter interface, exposing its
 * primitiveTypes and primitiveParameters arrays as a chain of operations. writeChain expands the
 * stored values into the layout that the chain consumes. isCompatible decides whether two aligned
 * transforms on the same chain agree on their rotation angles.
 */
package appfront.math;

import appfront.runtime.IAdaptable;

import com.lanrotro.appfront.FilterOperation;
import com.lanrotro.appfront.MatrixType;
import com.lanrotro.appfront.RenderAdapter;

/**
 * Exposes the operations and parameters of a {@link Transform}.
 */
class TransformAdapter extends RenderAdapter {
	
	@Override
	public FilterOperation getFilter(IAdaptable object, int index) {
		return ((Transform)object).primitiveTypes[index];
	}
	
	@Override
	public int getFilterCount(IAdaptable object) {
		return ((Transform)object).primitiveTypes.length;
	}
	
	@Override
	public int getParamCount(IAdaptable object) {
		return ((Transform)object).primitiveParameters.length;
	}
	
	@Override
	public void writeParams(IAdaptable object, float[] target, int offset) {
		System.arraycopy(((Transform)object).primitiveParameters, 0, target, offset, ((Transform)object).primitiveParameters.length);
	}
	
	@Override
	public void writeChain(IAdaptable object, FilterOperation[] target, float[] params, int paramOffset) {
		int nativeParamOffset = 0;
		for (MatrixType type : ((Transform)object).primitiveTypes) {
			if (type == MatrixType.MATRIX) {
				// A MATRIX entry is converted by writeDecomposed instead of being copied. This is
				// why the source offset advances by getParamCount and the output offset by
				// getInputCount.
				Transform.writeDecomposed(null, ((Transform)object).primitiveParameters, nativeParamOffset, params, paramOffset);
			} else {
				assert(type.getParamCount() == type.getInputCount());
				System.arraycopy(((Transform)object).primitiveParameters, nativeParamOffset, params, paramOffset, type.getInputCount());
			}
			nativeParamOffset += type.getParamCount();
			paramOffset += type.getInputCount();
		}
	}
	
	@Override
	public boolean isCompatible(IAdaptable object, IAdaptable object2, FilterOperation[] filterChain) {
		Transform transform1 = ((Transform)object);
		Transform transform2 = ((Transform)object2);
		
		// Unaligned transforms are never treated as compatible.
		if (!transform1.aligned || !transform2.aligned) {
			return false;
		}
		
		// Two IDENTITY transforms match without looking at the chain.
		if (transform1 == Transform.IDENTITY && transform2 == Transform.IDENTITY) {
			return true;
		}
		
		int nativeParamOffset = 0;
		// Both arrays are read at the same offset, so both must follow the layout of filterChain.
		float[] params = transform1.primitiveParameters;
		float[] params2 = transform2.primitiveParameters;
		for (FilterOperation filter : filterChain) {
			MatrixType type = (MatrixType)filter;
			switch (type) {
			case IDENTITY:
				break;
			case ROTATEX:
			case ROTATEY:
			case ROTATEZ:
				// An IDENTITY side has no angles to compare, so the other side's angle must be
				// exactly 0. A ROTATEZ of 0 matches IDENTITY, but a ROTATEZ of 360 does not.
				if (transform1 == Transform.IDENTITY) {
					if (params2[nativeParamOffset] != 0f) {
						return false;
					} else {
						break;
					}
				} else if (transform2 == Transform.IDENTITY) {
					if (params[nativeParamOffset] != 0f) {
						return false;
					} else {
						break;
					}
				} else {
					// Otherwise the two angles must be equal exactly.
					if (params[nativeParamOffset] != params2[nativeParamOffset]) {
						return false;
					}
				}
				break;
			// Translation, scale and matrix values are not compared, so only rotation angles can
			// make two transforms incompatible.
			case TRANSLATE:
			case SCALE:
			case MATRIX:
				break;
			default:
				assert(false);
				return false;
			}
			// Advancing by getParamCount keeps the offset in step with the stored parameter
			// layout, including for IDENTITY entries.
			nativeParamOffset += type.getParamCount();
		}
		return true;
	}
	
}
