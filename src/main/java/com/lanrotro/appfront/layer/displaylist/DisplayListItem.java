/*
 * Holds a display-list item's geometry for a DisplayListLayer2. The item registers itself with the
 * manager on construction and unregisters on the first dispose. The frame is the stored bounds
 * divided by the scale. The clip rect is the override rect when one is set and the base rect
 * otherwise. The setters for bounds, base rect and override rect pass the recomputed frame or clip
 * rect to the optional LayerListener. Scale and brightness are plain stored values and send no
 * callback.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.executor.ExecutorObject;
import appfront.math.Rect;
import appfront.runtime.Disposable;

import com.lanrotro.appfront.layer.LayerGeometry;
import com.lanrotro.appfront.layer.LayerListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DisplayListItem extends ExecutorObject implements Disposable, LayerGeometry {

    @Nonnull
    private DisplayListLayer2 manager;

    @Nullable
    private LayerListener listener;

    private boolean disposed;

    @Nullable
    private Rect overrideRect;

    @Nonnull
    private Rect baseRect;

    @Nonnull
    private Rect bounds;

    private float scale = 1f;

    private float brightness = 0.5f;


    public DisplayListItem(@Nonnull DisplayListLayer2 manager, @Nonnull Rect bounds) {
        this.manager = manager;
        this.bounds = bounds;
        // Field initializers have already run here, so scale is 1 and baseRect is the initial
        // bounds truncated to int.
        this.baseRect = getFrame();
        this.manager.addResource(this);
    }

    @Override
    public void dispose() {
        // The guard means only the first dispose call removes the item from the manager.
        if (!disposed) {
            manager.removeResource(this);
        }

        disposed = true;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void setListener(LayerListener listener) {
        this.listener = listener;
    }

    public void setBounds(@Nonnull Rect bounds) {
        this.bounds = bounds;
        if (listener != null) {
            listener.onBoundsChanged(this, getFrame());
        }
    }

    @Override
    public Rect getFrame() {
        // boundsをスケールで割った矩形
        float scale = getScale();

        // Each value is divided and then truncated toward zero by the int cast; for example, x 101
        // at scale 2 gives 50.
        return Rect.create((int) ( bounds.x() / scale ),
            (int) ( bounds.y() / scale ),
            (int) ( bounds.width() / scale ),
            (int) ( bounds.height() / scale ));
    }

    public void setBaseRect(@Nonnull Rect baseRect) {
        this.baseRect = baseRect;
        if (listener != null) {
            listener.onBoundsPreview(this, getClipRect());
        }
    }

    public void setOverrideRect(@Nullable Rect overrideRect) {
        this.overrideRect = overrideRect;
        if (listener != null) {
            listener.onBoundsPreview(this, getClipRect());
        }
    }

    @Override
    public Rect getClipRect() {
        return overrideRect != null ? overrideRect : baseRect;
    }

    @Override
    public float getBrightness() {
        return brightness;
    }

    @Override
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
    
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public float getScale() {
        return scale;
    }


}
