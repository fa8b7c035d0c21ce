/*
 * Lets the render layer read a Filter through the RenderAdapter interface. Each method casts the
 * given object to Filter and reads its types and parameters arrays. The parameters are stored type
 * by type, so writeChain walks the types in order to locate each type's slice.
 */
package appfront.math;

import appfront.runtime.IAdaptable;

import com.lanrotro.appfront.ColorFilterType;
import com.lanrotro.appfront.FilterOperation;
import com.lanrotro.appfront.RenderAdapter;

/**
 * Exposes the operations and parameters of a {@link Filter}.
 */
class FilterAdapter extends RenderAdapter {
	
	@Override
	public FilterOperation getFilter(IAdaptable object, int index) {
		return ((Filter)object).types[index];
	}
	
	@Override
	public int getFilterCount(IAdaptable object) {
		return ((Filter)object).types.length;
	}
	
	@Override
	public int getParamCount(IAdaptable object) {
		return ((Filter)object).parameters.length;
	}
	
	@Override
	public void writeParams(IAdaptable object, float[] target, int offset) {
		System.arraycopy(((Filter)object).parameters, 0, target, offset, ((Filter)object).parameters.length);
	}
	
	@Override
	public void writeChain(IAdaptable object, FilterOperation[] target, float[] params, int paramOffset) {
		// Each type's slice is copied at its own length. For example, types taking 2 and then 3
		// values copy parameters[0..2) to params[paramOffset..+2) and parameters[2..5) to
		// params[+2..+5).
		int nativeParamOffset = 0;
		for (ColorFilterType type : ((Filter)object).types) {
			assert(type.getParamCount() == type.getInputCount());
			System.arraycopy(((Filter)object).parameters, nativeParamOffset, params, paramOffset, type.getInputCount());
			nativeParamOffset += type.getParamCount();
			paramOffset += type.getInputCount();
		}
	}
	
	@Override
	public boolean isCompatible(IAdaptable object, IAdaptable object2, FilterOperation[] filterChain) {
		// No pair of filters is reported compatible, whatever the chain.
		return false;
	}
	
}
