package appfront.layer;

import appfront.animation.AnimationObject;
import appfront.property.DefaultValue;
import appfront.property.PropertyAction;
import com.lanrotro.appfront.KeyframeAnimation;
import com.lanrotro.appfront.layer.LayerProperties;

/**
 * Routes keyframe animations of this property to the peer's animateFilter. The default value
 * and action pass through unchanged.
 */
class LayerFilterAnimator extends Layer.PeerBindingMetadata {
    LayerFilterAnimator(DefaultValue defaultValue, PropertyAction action) {
        super(defaultValue, action);
    }

    @Override
    protected void applyToPeer(AnimationObject object, KeyframeAnimation animation, LayerProperties peer) {
        peer.animateFilter(animation);
    }
}
