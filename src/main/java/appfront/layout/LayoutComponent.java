package appfront.layout;

import appfront.math.Rect;
import appfront.property.PropertyChange;
import appfront.runtime.IAdaptable;
import appfront.ui.Window;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The basic layout component.
 */
public interface LayoutComponent extends IAdaptable
{
	/**
	 * Returns the name of this component.
	 */
	@Nullable
	public String getName();
	
	/**
	 * Returns the window this layout component is currently part of or @c null if it is not part of a window.
	 */
	@Nullable
	public Window getWindow();
	
	
	/**
	 * Returns @c true if the layout of this component is prohibited.
	 */
	public boolean isLayoutProhibited();
	
	
	/**
	 * Returns the layout container this component is a part of.
	 */
	@Nullable
	public LayoutContainer getLayoutContainer();
	
	
	/**
	 * Returns the effective hash code for the layout of this view.
	 */
	public int getLayoutHashCode();	
	
	
	/**
	 * The hidden state of the component.
	 */
	public boolean isHidden();
	
	
	/**
	 * The current frame location of this component as determined by the layout engine.
	 */
	@Nonnull	
	public Rect getFrame();
	
	/**
	 * Changes the frame of the layout component.
	 */
	@Nonnull	
	public PropertyChange setFrame(float x, float y, float width, float height);
	
	
	/**
	 * Returns @c true if the component has a baseline.
	 */
	public boolean hasBaseline();
	
	/**
	 * This method is called to resolve the baseline for the given size.
	 * @see hasBaseline()
	 */
	public float resolveBaseline(float width, float height);
	
	
	/**
	 * Returns the preferred width if the component where rendered in the given height.
	 */
	public float resolvePreferredWidth(float height);

	/**
	 * Returns the preferred height if the component where rendered in the given width.
	 */
	public float resolvePreferredHeight(float width);
	
	
	/**
	 * Returns the minimum width if the component where rendered in the given height.
	 */
	public float resolveMinimumWidth(float height);

	/**
	 * Returns the minimum height if the component where rendered in the given width.
	 */
	public float resolveMinimumHeight(float width);
	
	
	/**
	 * Returns the maximum width if the component where rendered in the given height.
	 */
	public float resolveMaximumWidth(float height);

	/**
	 * Returns the maximum height if the component where rendered in the given width.
	 */
	public float resolveMaximumHeight(float width);
	
	
	/**
	 * Converts the given position from a position relative to this component to a position in the screen coordinate system.
	 */
	public float convertXToScreen(float x);
	
	/**
	 * Converts the given position from a position relative to this component to a position in the screen coordinate system.
	 */
	public float convertYToScreen(float y);
	
	 
	/**
	 * Returns the layout component for the next sibling of this component.
	 */
	@Nullable
	public LayoutComponent getLayoutComponentForNextSibling();
}
