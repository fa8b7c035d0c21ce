/*
 * Forwards the dialog's dismiss callback to the owning text input layer, which then reports the
 * result to its delegate.
 */
package com.lanrotro.appfront.layer;

import android.content.DialogInterface;

class DismissNotifier implements DialogInterface.OnDismissListener {
    final TextInputLayer owner;

    DismissNotifier(TextInputLayer owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.onDismissed();
    }
}
