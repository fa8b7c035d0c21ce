/*
 * Contract for a native display item: callers position and anchor it, show or hide it, and draw it
 * into a rectangle with a text measurer, font size and color. Its events go to a
 * DisplayItemListener.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.math.Color;
import appfront.math.Point;
import appfront.math.Rect;

import com.lanrotro.appfront.layer.TextMeasurer;

import javax.annotation.Nonnull;

public interface DisplayItem3 {
    void invalidate();
    void setPosition(@Nonnull Point point);
    void draw(@Nonnull Rect rect, @Nonnull TextMeasurer font, float fontSize, @Nonnull Color color);
    void setDelegate(@Nonnull DisplayItemListener listener);
    void setVisibility(boolean visible, boolean parentVisible);
    void setAnchor(@Nonnull Point point);
    @Nonnull String getName();
}
