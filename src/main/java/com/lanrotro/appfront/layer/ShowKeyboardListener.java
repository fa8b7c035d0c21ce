/*
 * When the input dialog appears, asks the input method manager, fetched through the host's
 * context, to show the soft keyboard for the edit text.
 */
package com.lanrotro.appfront.layer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardListener implements DialogInterface.OnShowListener {
    final TextInputLayer owner;

    ShowKeyboardListener(TextInputLayer owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        InputMethodManager manager = (InputMethodManager) owner.host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(owner.editText, 0);
    }
}
