/*
 * Routes tint color animations to the peer's animateTintColor, but only for layers of type NORMAL.
 */
package appfront.layer;

import appfront.animation.AnimationObject;
import appfront.property.DefaultValue;
import appfront.property.PropertyAction;
import com.lanrotro.appfront.KeyframeAnimation;
import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.LayerType;

class LayerTintColorAnimator extends Layer.PeerBindingMetadata {
    LayerTintColorAnimator(DefaultValue defaultValue, PropertyAction action) {
        super(defaultValue, action);
    }

    @Override
    protected void applyToPeer(AnimationObject object, KeyframeAnimation animation, LayerProperties peer) {
        // The animated object is cast to Layer; for any other layer type the animation is dropped
        // and the peer is left untouched.
        if (((Layer)object).layerType == LayerType.NORMAL) {
            peer.animateTintColor(animation);
        }
    }
}
