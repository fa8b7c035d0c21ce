package appfront.layer;

import appfront.animation.AnimationObject;
import appfront.property.DefaultValue;
import appfront.property.PropertyAction;

import com.lanrotro.appfront.KeyframeAnimation;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerAnimationValue extends Layer.PeerBindingMetadata {

    LayerAnimationValue( DefaultValue defaultValue, PropertyAction animationBuilder) {
        super(defaultValue, animationBuilder);
    }

    /**
     * Sends the animation to the peer's main animation slot. LayerAnimationValueB uses the
     * secondary slot.
     */
    @Override
    protected void applyToPeer(AnimationObject object,
                               KeyframeAnimation animation, LayerProperties peer) {
        peer.applyAnimation(animation);
    }

}
