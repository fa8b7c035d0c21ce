/*
 * Marker type for patterns made by CanvasContext; declares no methods.
 */
package com.lanrotro.appfront.layer;

public interface Pattern {
}
