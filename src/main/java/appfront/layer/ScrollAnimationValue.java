/*
 * Property metadata for the scroll offset. It keeps the default value and animation action it is
 * given, and it applies a built keyframe animation by handing it to the peer's scroll animation.
 * The peer must be an InteractiveLayer.
 */
package appfront.layer;

import appfront.animation.AnimationObject;
import appfront.property.DefaultValue;
import appfront.property.PropertyAction;

import com.lanrotro.appfront.KeyframeAnimation;
import com.lanrotro.appfront.layer.InteractiveLayer;
import com.lanrotro.appfront.layer.LayerProperties;

class ScrollAnimationValue extends Layer.PeerBindingMetadata {

    ScrollAnimationValue( DefaultValue defaultValue, PropertyAction animationBuilder) {
        super(defaultValue, animationBuilder);
    }

    @Override
    protected void applyToPeer(AnimationObject object,
                               KeyframeAnimation animation, LayerProperties peer) {
        ((InteractiveLayer) peer).applyScrollAnimation(animation);
    }

}
