/*
 * Marker type for gradients made by CanvasContext; declares no methods.
 */
package com.lanrotro.appfront.layer;

public interface Gradient {
}
