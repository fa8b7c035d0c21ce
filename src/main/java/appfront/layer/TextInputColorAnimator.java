package appfront.layer;

import appfront.animation.AnimationObject;
import appfront.property.DefaultValue;
import appfront.property.PropertyAction;

import com.lanrotro.appfront.KeyframeAnimation;
import com.lanrotro.appfront.layer.LayerProperties;

/**
 * The metadata for the {@code TextInputLayer.foregroundColorProperty}
 * property that passes its animation to the peer.
 *
 */
class TextInputColorAnimator extends Layer.PeerBindingMetadata {

    TextInputColorAnimator(DefaultValue defaultValue, PropertyAction defaultAction) {
       super(defaultValue, defaultAction);
    }

    /**
     * The foreground-color animation is handed to the peer as a keyframe animation rather than
     * being written through the color storage.
     */
    @Override
    protected void applyToPeer(AnimationObject object, KeyframeAnimation animation, LayerProperties peer) {
        peer.animateTintColor(animation);
    }
}
