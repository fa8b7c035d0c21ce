/*
 * Receives layout, pointer and key input for a layer node. onPointerEvent carries the whole
 * pointer state in one call, from id, button (may be null) and event type to position, click
 * count, timestamp, pressure, tilt, modifier bits and pointer type.
 */
package com.lanrotro.appfront.layer;

import appfront.event.EventType;
import appfront.event.KeyEventBuilder;
import appfront.event.PointerButton;
import appfront.event.PointerType;
import appfront.math.EdgeInsets;
import appfront.math.Rect;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface LayerEventHandler {

  void onLayout(@Nonnull LayerNode node, @Nonnull Rect frame,
      @Nonnull EdgeInsets insets, boolean flag);

  boolean onPointerEvent(int pointerId, @Nullable PointerButton button,
      @Nonnull EventType type, float x, float y, int clickCount, double timestamp,
      float pressure, float tiltX, float tiltY, int modifiers, @Nonnull PointerType pointerType);

  boolean onKeyInput(KeyEventBuilder builder);
}
