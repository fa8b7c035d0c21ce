/*
 * Extends LayerProperties for layers that take pointer input and scroll: events are dispatched per
 * pointer with coordinates and a timestamp, size and origin can be set, and four boolean setters
 * track drag, pending deceleration, scroll animation and deceleration, with a slot for a scroll
 * keyframe animation.
 */
package com.lanrotro.appfront.layer;

import appfront.event.EventType;
import appfront.math.Point;
import appfront.math.Size;

import com.lanrotro.appfront.KeyframeAnimation;

public interface InteractiveLayer extends LayerProperties {
    void dispatchEvent(int pointerId, EventType eventType, float x, float y, double timestamp, boolean last);

    void setSizeValue(Size size);

    void setOriginPoint(Point point);

    Point getSizePoint();

    void setDragInProgress(boolean dragInProgress);

    void setDecelerationPending(boolean decelerationPending);

    void setScrollAnimating(boolean scrollAnimating);

    void setDecelerating(boolean decelerating);

    void applyScrollAnimation(KeyframeAnimation keyframeAnimation);
}
