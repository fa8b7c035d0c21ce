/*
 * Calls setVisibility(true, false) on the edit text's owner, which dismisses it as submitted but
 * not accepted.
 */
package com.lanrotro.appfront.layer;

class DismissRunnable implements Runnable {
    final LayerEditText editText;

    DismissRunnable(LayerEditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        editText.owner.setVisibility(true, false);
    }
}
