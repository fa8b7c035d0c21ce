/*
 * Extends the base property metadata with one flag that records whether animating the property is
 * prohibited. The default value and invalidation action pass unchanged to the parent constructor.
 * The flag is fixed at construction and only read after that.
 */
package appfront.animation;

import appfront.property.DefaultValue;
import appfront.property.PropertyAction;
import appfront.property.PropertyMetadata;

import javax.annotation.Nullable;

public class AnimationPropertyMetadata extends PropertyMetadata {

    private final boolean animationProhibited;

    public AnimationPropertyMetadata(@Nullable
                                     final DefaultValue defaultValue,
                                     @Nullable
                                     final PropertyAction invalidationAction,
                                     final boolean animationProhibited) {
        super(defaultValue, invalidationAction);
        this.animationProhibited = animationProhibited;
    }

    public boolean isAnimationProhibited() {
        return animationProhibited;
    }
}
