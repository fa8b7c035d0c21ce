package appfront.ui;

import appfront.property.PropertyChange;

import javax.annotation.Nonnull;

/**
 * A highlighted flag that can be read and set, reporting the resulting change.
 */
public interface Highlightable
{
	boolean isHighlighted();

	/**
	 * @param newValue the highlighted state
	 * @return implicit PropertyChange caused
	 */
	@Nonnull
	PropertyChange setHighlighted( boolean newValue );
}
