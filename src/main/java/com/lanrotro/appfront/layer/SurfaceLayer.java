/*
 * Display-list layer drawn into its own SurfaceView, placed directly through the window manager.
 * notifyLayout converts the layer frame into pixel layout params and adds, removes or updates the
 * view. SurfaceCallback reports surface creation, changes and redraws back, and on a size change
 * calls layoutSurface, which turns pixels back into layer units. layoutParams is shared with that
 * callback, which reads the x and y last stored here.
 */
package com.lanrotro.appfront.layer;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import appfront.math.EdgeInsets;
import appfront.math.Rect;

import com.lanrotro.appfront.layer.displaylist.DisplayListLayer;
import com.lanrotro.appfront.layer.displaylist.NativeDisplayList2;

import javax.annotation.Nonnull;

public class SurfaceLayer extends DisplayListLayer {
    /**
     * Whether surfaceView is currently added to the window manager; it keeps addView and
     * removeViewImmediate from running twice in a row.
     */
    private boolean added;
    @Nonnull
    final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    @Nonnull
    private final ScreenLayer owner;
    @Nonnull
    private final SurfaceView surfaceView;

    public SurfaceLayer(@Nonnull ScreenLayer screenLayer, @Nonnull NativeDisplayList2 nativeDisplayList2, @Nonnull LayerEventHandler layerEventHandler) {
        super(screenLayer, nativeDisplayList2, layerEventHandler);
        this.owner = screenLayer;
        this.surfaceView = new SurfaceView(screenLayer.getContext());
        SurfaceHolder holder = this.surfaceView.getHolder();
        holder.addCallback(new SurfaceCallback(this));
    }

    @Override
    public WebLayer getWebLayer() {
        return new WebLayer2(this.owner.getContext(), this);
    }

    // Adds, removes or relayouts the surface view in the window manager to match the layer frame.
    @Override
    protected void notifyLayout(boolean hidden, Rect rect, float opacity) {
        super.notifyLayout(hidden, rect, opacity);
        // Layer units are multiplied by the owner's getScale value to get pixels. layoutSurface
        // divides by the same value.
        WindowManager windowManager = (WindowManager) this.owner.getContext().getSystemService("window");
        // With scale 2, a frame x of 10.3 gives round(20.6) = 21 pixels.
        int x = Math.round(rect.x() * this.owner.getScale());
        int y = Math.round(rect.y() * this.owner.getScale());
        int width = Math.round(rect.width() * this.owner.getScale());
        int height = Math.round(rect.height() * this.owner.getScale());
        // Opacity above 0.999999 switches the format value from 1 to 2, so a layer at 0.5 opacity
        // uses 1 and one at 1.0 uses 2.
        int format = 1;
        if (0.999999f < opacity) {
            format = 2;
        }
        // Computed before the fields are overwritten, so it reflects any difference from the last
        // applied params, including the fixed gravity, type and flags on the first call.
        boolean changed = this.layoutParams.x != x || this.layoutParams.y != y || this.layoutParams.width != width || this.layoutParams.height != height || this.layoutParams.gravity != 51 || this.layoutParams.type != 99 || this.layoutParams.flags != 792 || this.layoutParams.format != format;
        this.layoutParams.x = x;
        this.layoutParams.y = y;
        this.layoutParams.width = width;
        this.layoutParams.height = height;
        this.layoutParams.gravity = 51;
        this.layoutParams.type = 99;
        this.layoutParams.flags = 792;
        this.layoutParams.format = format;
        // hidden equal to added means visibility must flip: hidden while added removes the view,
        // shown while not added adds it; otherwise an already added view is updated only when
        // something changed.
        if (hidden == this.added) {
            if (hidden) {
                windowManager.removeViewImmediate(this.surfaceView);
            } else {
                // The format goes on the holder as well as in the params before the view is added
                // or updated.
                this.surfaceView.getHolder().setFormat(format);
                windowManager.addView(this.surfaceView, this.layoutParams);
            }
            this.added = !hidden;
        } else if (this.added && changed) {
            this.surfaceView.getHolder().setFormat(format);
            windowManager.updateViewLayout(this.surfaceView, this.layoutParams);
        }
    }

    protected void layoutSurface(int x, int y, int width, int height, int rotation) {
        float scale = (float) this.owner.getScale();
        // With scale 2, a 1080 by 1920 pixel surface gives a 540 by 960 rect; the pixel size and
        // scale are passed on with zero insets.
        layout(Rect.create(((float) x) / scale, ((float) y) / scale, ((float) width) / scale, ((float) height) / scale), scale, width, height, EdgeInsets.ZERO, true, rotation);
    }
}
