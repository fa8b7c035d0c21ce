/*
 * Receives touch lifecycle callbacks for began, moved, ended and cancelled, plus a drag end
 * flagged for deceleration; hitTest may return null for a point.
 */
package com.lanrotro.appfront.layer;

import appfront.math.Point;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface TouchListener {
    @Nullable
    Point hitTest(@Nonnull Point point, @Nonnull Point origin);

    void onTouchBegan();

    void onDragEnded(boolean decelerate);

    void onTouchMoved();

    void onTouchEnded();

    void onTouchCancelled();
}
