/*
 * Base for strategies that lay out a container's children; only layoutComponentsOfContainer must
 * be implemented, and the other methods default to no-ops or fixed sizes.
 */
package appfront.layout;

import appfront.property.PropertyChange;

import javax.annotation.Nonnull;

public abstract class LayoutManager
{
	/**
	 * Attach, detach and invalidate do nothing by default, so overriding them is optional.
	 */
	public void attachContainer(@Nonnull LayoutContainer container) { }
	public void detachContainer(@Nonnull LayoutContainer container) { }
	public void invalidateLayoutOfContainer(@Nonnull LayoutContainer container) { }

	
	/**
	 * This abstract method need to be overridden in order to layout the contained components of the given container.
	 */
	@Nonnull
	abstract public PropertyChange layoutComponentsOfContainer(@Nonnull LayoutContainer container);
	
	
	public void copyComponentConstraints(@Nonnull LayoutComponent from, @Nonnull LayoutComponent to) { }

	// Layout Model for Container
	
	public float getMinimumLayoutWidthOfContainer(@Nonnull LayoutContainer container, float hHint) { return 0; }
	/**
	 * Minimum sizes default to 0 whatever the hint.
	 */
	public float getMinimumLayoutHeightOfContainer(@Nonnull LayoutContainer container, float wHint) { return 0; }

	
	/**
	 * Preferred sizes ignore the hint and echo the current frame, so a 200 by 100 frame reports
	 * 200 and 100.
	 */
	public float getPreferredLayoutWidthOfContainer(@Nonnull LayoutContainer container, float hHint) { return container.getFrame().width(); }
	public float getPreferredLayoutHeightOfContainer(@Nonnull LayoutContainer container, float wHint) { return container.getFrame().height(); }

	
	/**
	 * Maximum sizes default to 32767 on each axis, whatever the hint.
	 */
	public float getMaximumLayoutWidthOfContainer(@Nonnull LayoutContainer container, float hHint) { return 32767.0F; }
	public float getMaximumLayoutHeightOfContainer(@Nonnull LayoutContainer container, float wHint) { return 32767.0F; }
	
}
