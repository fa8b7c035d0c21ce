package com.lanrotro.appfront;

/**
 * Display-link callback of a layer backend: called once per displayed frame with the display time
 * and the frame duration, both in seconds.
 */
public interface LayerCallback {
    void onTick(double timestamp, double duration);
}
