/*
 * Base for providers that choose a PropertyAction for an object and property, or return null.
 */
package appfront.property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class PropertyActionProvider {

	@Nullable public abstract PropertyAction actionFor(@Nonnull PropertyObject propertyObject, @Nonnull Property property);
	
}
