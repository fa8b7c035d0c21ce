/*
 * Object storage for a layer's pending transition. A read always returns the shared
 * Layer.defaultTransition, whatever the target is. A non-null write on a model queues the
 * transition and marks the model for commit. A write through a presentation copy clears the
 * model's pending flag instead.
 */
package appfront.layer;

import appfront.animation.Transition;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

class TransitionStorage extends ObjectValueStorage {

    /**
     * Captured once per storage instance from Layer.defaultTransition.
     */
    private final Transition defaultTransition = Layer.defaultTransition;

    @Override
    public Object readValue(PropertyObject object) {
        return getTransition((Layer) object);
    }

    @Override
    public void writeValue(PropertyObject object, Object value) {
        setTransition((Layer) object, (Transition) value);
    }


    public Transition getTransition(Layer target) {
        // The target is not consulted, so a pending transition is never visible through this read.
        return defaultTransition;
    }

    public void setTransition(Layer target, Transition value) {
        // A null transition is ignored, so it neither queues nor clears anything.
        if (value == null) {
            return;
        }

        if (target.isModel()) {
            target.transitionPending = true;
            target.pendingTransition = value;
            Layer.commitDirtyFlag.set(target, true);
        } else {
            // The pending transition value is left in place, and only the flag on the model is
            // cleared.
            Layer.getModelNonnull(target).transitionPending = false;
        }
    }

}
