package appfront.layout.mig;

import appfront.layout.LayoutComponent;

import net.miginfocom.layout.BoundSize;

/** When a cell needs a default value on gap, this will be called with parameters to decide that
 * value.
 */
public abstract class InCellGapProvider
{

	/**
	 * isHor tells whether the horizontal or the vertical gap is wanted.
	 */
	public abstract BoundSize getDefaultGap(LayoutComponent parent, LayoutComponent comp, float cellW, String tag, boolean isHor);
	

}
