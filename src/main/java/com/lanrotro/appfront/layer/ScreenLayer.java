/*
 * Top-level display-list item tied to an Android window and context, adding brightness control and
 * scale selection. Brightness set before applyBrightness is only stored; after it, each
 * setBrightness writes a clamped value to the window attributes. getBrightness reads the window
 * value or falls back to the system setting. The constructor fixes the scale from display width on
 * boards flagged by PlatformLayerFactory.hasSpecialDisplay, otherwise from density, and
 * getDensity, getBounds and getOrigin read the inherited scale and frame.
 */
package com.lanrotro.appfront.layer;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import appfront.math.Point;
import appfront.math.Rect;

import com.lanrotro.appfront.layer.displaylist.DisplayListItem;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ScreenLayer extends DisplayListItem {

    /**
     * False until applyBrightness runs; while false, setBrightness only records the value in
     * brightness.
     */
    private boolean brightnessApplied;

    private float brightness;
    @Nonnull
    private final PlatformLayerFactory factory;
    @Nonnull
    private Window window;
    @Nonnull
    private final Context context;

    public Context getContext() {
        return this.context;
    }

    // Returns the window brightness, falling back to the system setting (or 0.5) when unset.
    @Override
    public float getBrightness() {
        WindowManager.LayoutParams attributes = this.window.getAttributes();
        // A negative window value means the window sets no brightness override, so the system
        // setting is consulted.
        if (attributes.screenBrightness < 0.0f) {
            try {
                // The system setting is an integer out of 255, so a setting of 51 returns 0.2.
                return Settings.System.getInt(getContext().getContentResolver(), "screen_brightness") / 255.0f;
            } catch (Settings.SettingNotFoundException e) {
                return 0.5f;
            }
        } else {
            return attributes.screenBrightness;
        }
    }

    @Override
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        if (this.brightnessApplied) {
            WindowManager.LayoutParams attributes = this.window.getAttributes();
            // Clamped to 0.01..1.0, so 0 becomes 0.01 and 1.5 becomes 1.0, while the field keeps
            // the unclamped value; a negative input also becomes 0.01, so this never writes the
            // no-override value.
            attributes.screenBrightness = Math.max(0.01f, Math.min(1.0f, brightness));
            this.window.setAttributes(attributes);
        }
    }

    public float getDensity() {
        return getScale();
    }

    @Nonnull
    public Rect getBounds() {
        return getFrame();
    }

    @Nonnull
    public Point getOrigin() {
        return getFrame().origin();
    }

    public void setViewport(@Nonnull Rect viewport) {
        setBounds(viewport);
    }

    public void setDisplayFrame(@Nonnull Rect displayFrame) {
        setBaseRect(displayFrame);
    }

    /**
     * Null falls back to the display frame.
     */
    public void setInputBounds(@Nullable Rect inputBounds) {
        setOverrideRect(inputBounds);
    }

    /**
     * Applies the stored brightness once. Later setBrightness calls write through directly.
     */
    public void applyBrightness() {
        if (!this.brightnessApplied) {
            this.brightnessApplied = true;
            setBrightness(this.brightness);
        }
    }

    public ScreenLayer(@Nonnull PlatformLayerFactory platformLayerFactory, @Nonnull Rect rect, @Nonnull Display display, @Nonnull Window window, @Nonnull Context context, boolean unscaled) {
        super(platformLayerFactory, rect);
        this.factory = platformLayerFactory;
        this.window = window;
        this.context = context;
        // unscaled forces scale 1 and skips reading display metrics.
        if (unscaled) {
            setScale(1.0f);
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // On a flagged board, a width within 10 pixels of 1280, such as 1275, gives scale 2;
        // within 10 of 1920 gives 3.
        if (PlatformLayerFactory.hasSpecialDisplay && Math.abs(displayMetrics.widthPixels - 1280) < 10) {
            setScale(2.0f);
        } else if (PlatformLayerFactory.hasSpecialDisplay && Math.abs(displayMetrics.widthPixels - 1920) < 10) {
            setScale(3.0f);
        } else {
            // Density is rounded to the nearest half: 1.33 gives round(2.66) = 3, so 1.5; 2.625
            // gives round(5.25) = 5, so 2.5.
            setScale(((float) Math.round(displayMetrics.density * 2.0f)) / 2.0f);
        }
    }
}
