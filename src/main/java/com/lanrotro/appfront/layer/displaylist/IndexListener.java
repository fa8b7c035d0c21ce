package com.lanrotro.appfront.layer.displaylist;

/**
 * onChanged is also called once when a listener is added, with the last values, or -1 and -1
 * before any change.
 */
public interface IndexListener {
    /**
     * Called with the last updated layer index and the lowest status reported by the sublayers.
     *
     * @param layerIndex layer index that was updated
     * @param flags      lowest sublayer status for that layer
     */
    void onChanged(int layerIndex, int flags);
}
