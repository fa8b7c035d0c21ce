/*
 * Base for actions that run an animation on a target object, with an optional name.
 */
package appfront.property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class PropertyAction {

	public abstract void executeAnimation(@Nonnull PropertyObject targetObject, @Nullable String targetName);
	
}
