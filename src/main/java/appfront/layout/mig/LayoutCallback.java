/*
 * Every hook defaults to no effect: getPosition and getSize return null, and correctBounds does
 * nothing.
 */
package appfront.layout.mig;

import appfront.layout.LayoutComponent;

import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.UnitValue;

/** Used to override the default behavior.
 */
public abstract class LayoutCallback
{

	public UnitValue[] getPosition(LayoutComponent comp) { return null; }
	
	public BoundSize[] getSize(LayoutComponent comp) { return null; }
	
	public void correctBounds(LayoutComponent comp) { }

}
