package appfront.layer;

import appfront.animation.AnimationObject;
import appfront.property.DefaultValue;
import appfront.property.PropertyAction;

import com.lanrotro.appfront.KeyframeAnimation;
import com.lanrotro.appfront.layer.LayerProperties;

class LayerAnimationValueB extends Layer.PeerBindingMetadata {

    LayerAnimationValueB( DefaultValue defaultValue, PropertyAction animationBuilder) {
        super(defaultValue, animationBuilder);
    }

    /**
     * Sends the animation to the peer's secondary slot, unlike LayerAnimationValue.
     */
    @Override
    protected void applyToPeer(AnimationObject object,
                               KeyframeAnimation animation, LayerProperties peer) {
        peer.applySecondaryAnimation(animation);
    }

}
