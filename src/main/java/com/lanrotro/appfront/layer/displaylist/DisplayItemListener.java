/*
 * Callbacks a DisplayItem3 reports through, covering state changes, layout changes and text input.
 */
package com.lanrotro.appfront.layer.displaylist;

public interface DisplayItemListener {
    void onStateChanged(DisplayItem3 item, boolean state);
    void onLayoutChanged(DisplayItem3 item, boolean visible, boolean priority, float bias);
    boolean onTextInput(DisplayItem3 item, int type, int action, String text);
}
