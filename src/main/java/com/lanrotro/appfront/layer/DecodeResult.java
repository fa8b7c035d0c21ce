package com.lanrotro.appfront.layer;

/**
 * Size and opacity of a decoded image, as reported by {@link ManagedLayer#prepare}.
 */
public interface DecodeResult {
    float getWidth();

    float getHeight();

    boolean isOpaque();
}
