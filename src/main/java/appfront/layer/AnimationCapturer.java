/*
 * Runs a property animation while first recording the current Transaction timing on the target
 * layer, so the layer knows it is animating its layout and with which duration, delay, removal
 * rule and timing function. The animation itself comes from a default action that
 * BasicAnimationBuilder builds once per capturer.
 */
package appfront.layer;

import appfront.animation.BasicAnimationBuilder;
import appfront.animation.Transaction;
import appfront.property.PropertyAction;
import appfront.property.PropertyObject;

class AnimationCapturer extends PropertyAction {

    /**
     * Built once when the capturer is created and reused for every property this capturer
     * animates.
     */
    private PropertyAction defaultAction =
            new BasicAnimationBuilder<>(null).build();

    @Override
    public void executeAnimation(PropertyObject object, String propertyName) {
        // The layer flags must be set before the default action runs.
        Layer layer = (Layer) object;
        layer.animatingLayout = true;
        layer.animationDuration = Transaction.getAnimationDuration();
        layer.animationDelay = Transaction.getAnimationDelay();
        // Removal on completion is true exactly when the transaction's fill mode reports a
        // backward fill.
        layer.animationRemovedOnCompletion =
                Transaction.getAnimationFillMode().isBackwardFill();
        layer.animationTimingFunction = Transaction.getAnimationTimingFunction();

        defaultAction.executeAnimation(object, propertyName);
    }

}
