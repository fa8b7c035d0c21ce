package appfront.layer;

import appfront.animation.AnimationPropertyMetadata;
import appfront.property.DefaultValue;
import appfront.property.PropertyAction;

import javax.annotation.Nullable;

/**
 * <p> The property metadata for layer properties.
 *
 */
public class LayerPropertyMetadata extends AnimationPropertyMetadata {
	/**
	 * Creates one object associated with the computation.
	 * @param defaultValue the default value
	 * @param defaultTransition the property action or null
	 * @param animationProhibited the animation prohibited attribute
	 */
	public LayerPropertyMetadata(
		@Nullable
		DefaultValue defaultValue,
		@Nullable
		PropertyAction defaultTransition,
		boolean animationProhibited
	) {
		// Adds no state of its own. The subtype only marks metadata as belonging to layer
		// properties, as ScrollLayer's registrations use.
		super(defaultValue, defaultTransition, animationProhibited);
	}
}
