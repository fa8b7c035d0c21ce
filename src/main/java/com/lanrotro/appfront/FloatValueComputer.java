package com.lanrotro.appfront;

import appfront.animation.AnimationObject;

/**
 * Computes the presentation value of one float property, taking running animations into account.
 */
public abstract class FloatValueComputer {
    public abstract float computeFloat(AnimationObject target);
}
