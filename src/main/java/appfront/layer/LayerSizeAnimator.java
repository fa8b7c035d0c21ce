/*
 * Hands keyframe animations of a layer's size to the peer's animateSize; the constructor passes
 * the default value and the action builder to the base binding unchanged.
 */
package appfront.layer;

import appfront.animation.AnimationObject;
import appfront.property.DefaultValue;
import appfront.property.PropertyAction;

import com.lanrotro.appfront.KeyframeAnimation;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerSizeAnimator extends Layer.PeerBindingMetadata {

    LayerSizeAnimator( DefaultValue defaultValue, PropertyAction animationBuilder) {
        super(defaultValue, animationBuilder);
    }

    /**
     * Sends the animation to the peer's size slot.
     */
    @Override
    protected void applyToPeer(AnimationObject object,
                               KeyframeAnimation animation, LayerProperties peer) {
        peer.animateSize(animation);
    }

}
