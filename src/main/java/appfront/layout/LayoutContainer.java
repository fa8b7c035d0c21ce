package appfront.layout;

import appfront.math.Size;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface LayoutContainer extends LayoutComponent
{
	/**
	 * Returns the client size of this container available for layout.
	 */
	@Nonnull
	public Size getLayoutClientSize();

	
	/**
	 * This method is called to test if the container is in dirty layout state.
	 */
	public boolean needsLayout();
	
	public void setNeedsLayout();
	
	/**
	 * The first child; any further children are reached through
	 * getLayoutComponentForNextSibling().
	 */
	@Nullable
	public LayoutComponent getLayoutComponentForFirstChild();
}
