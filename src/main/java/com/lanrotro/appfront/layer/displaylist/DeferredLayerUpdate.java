package com.lanrotro.appfront.layer.displaylist;

import appfront.math.Point;
import appfront.math.Position;
import appfront.math.Rect;
import appfront.math.Size;

import com.lanrotro.appfront.layer.LayerType;

import javax.annotation.Nonnull;

/**
 * A DisplayItem2 that records size, position, anchor point, the hidden flag and opacity,
 * and passes the resulting frame to its owning layer when animations are removed.
 */
class DeferredLayerUpdate extends DisplayItem2 {

    final DisplayListLayer owner;
    /**
     * Set by every setter and cleared only in removeAnimations, so the owner gets at most one
     * frame update per batch of changes, however many setters ran.
     */
    private boolean dirty;

    /**
     * The 'size' last set by {@link #setSize(appfront.math.Size)}.
     */
    @Nonnull private Size size = Size.ZERO;
    private boolean hidden;   // The 'hidden' value last set by {@link #setHidden(boolean)}.
    /**
     * The 'position' last set by {@link #setPosition(appfront.math.Position)}.
     */
    @Nonnull private Position position = Position.ZERO;
    /**
     * The 'anchorPoint' last set by {@link #setAnchorPoint(Point)}.
     */
    @Nonnull private Point anchor = Point.ZERO;
    private float opacity;

    /**
     * Construct the updater.
     *
     * @param owner  the layer that owns this updater.
     * @param layer   the layer to pass to the super class.
     */
    DeferredLayerUpdate(DisplayListLayer owner, DisplayListLayer layer, LayerType layerType, boolean isOpaque) {
        super(layer, layerType, isOpaque);
        this.owner = owner;
    }

    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        this.hidden = hidden;
        dirty = true;
    }

    @Override
    public void setSize(Size size) {
        super.setSize(size);
        this.size = size;
        this.dirty = true;
    }

    @Override
    public void setPosition(Position position) {
        super.setPosition(position);
        this.position = position;
        dirty = true;
    }

    @Override
    public void setAnchorPoint(Point anchorPoint) {
        super.setAnchorPoint(anchorPoint);
        this.anchor = anchorPoint;
        dirty = true;
    }

    @Override
    public void setOpacity(float opacity) {
        super.setOpacity(opacity);
        this.opacity = opacity;
        dirty = true;
    }

    @Override
    public void removeAnimations() {
        super.removeAnimations();
        if (dirty) {
            // Cleared before the owner is called, so a setter called from within updateBounds
            // marks the item dirty again.
            dirty = false;
            // The frame origin is position minus size scaled by anchor. For example, position
            // (100, 50), size 40x20 and anchor (0.5, 0.5) give an origin of (80, 40).
            Rect boundable = Rect.create(position.x() - size.width() * anchor.x(), position.y() - size.height() * anchor.y(), size);

            // Hiding reaches the backend before the update, showing after it
            if (hidden) {
                owner.getBackend().setHidden(hidden);
            }
            owner.notifyLayout(hidden, boundable, opacity);
            if (!hidden) {
                owner.getBackend().setHidden(hidden);
            }
        }
    }
}
