package appfront.layout.mig;

import appfront.layout.LayoutComponent;

/** Used to override the default behavior.
 */
public abstract class LayoutCallback
{

	/**
	 * The default null supplies no override; getSize behaves the same way.
	 */
	public UnitValue[] getPosition(LayoutComponent comp) { return null; }
	
	public BoundSize[] getSize(LayoutComponent comp) { return null; }
	
	public void correctBounds(LayoutComponent comp) { }

}
