package com.lanrotro.appfront;

import appfront.animation.AnimationObject;

/**
 * Computes the presentation value of one object property, taking running animations into account.
 */
public abstract class ObjectValueComputer {
    public abstract Object computeObject(AnimationObject target);
}
